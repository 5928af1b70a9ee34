// Stand-in for uni-app's UniJSCallback: the JavaScript function that a module answers through.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
