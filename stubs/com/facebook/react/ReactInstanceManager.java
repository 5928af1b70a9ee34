// Stand-in for React Native's ReactInstanceManager, a bare type: no React Native instance runs on a JVM.
package com.facebook.react;

public class ReactInstanceManager {
}
