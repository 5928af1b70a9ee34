// Stand-in for the SAF picker library's SAFCapturer: only the types that the modules implement.
package com.virudhairaj.saf;

import java.io.File;

public class SAFCapturer {
    public enum Type { photo, video }

    public interface Callback {
        void onCaptureProgress(boolean inProgress);

        void onMediaCaptured(Type type, SAFFile safFile, File file);

        void onMediaCaptureFailed(Exception e);
    }
}
