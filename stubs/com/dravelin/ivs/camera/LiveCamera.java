// Stand-in for the liveness SDK's LiveCamera. No licence can be read or made here, so
// getExpireDate always refuses.
package com.dravelin.ivs.camera;

public class LiveCamera {
    public static String getVersion() {
        return "liveness stand-in 1.0";
    }

    public static String getExpireDate(String license) {
        return null;
    }
}
