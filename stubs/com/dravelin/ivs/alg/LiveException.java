// Stand-in for the liveness SDK's LiveException: a failure of the SDK or its camera.
package com.dravelin.ivs.alg;

public class LiveException extends Exception {
    public LiveException(String message) {
        super(message);
    }
}
