/*
 * One shared instance streams a URL to saveDir/fileName on a new thread for each call. downloadTo
 * does the transfer and posts progress, and download posts the final success or failure. Each
 * listener call goes through runOnUiThread.
 */
package com.quasalix.util.network;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a background thread and reports to the listener on the activity's UI
 * thread.
 */
public class DownloadUtil {
    private static final DownloadUtil INSTANCE = new DownloadUtil();

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    public static DownloadUtil get() {
        return INSTANCE;
    }

    public void download(Activity activity, String url, String saveDir, String fileName, OnDownloadListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any exception, including a non-200 status or a folder that cannot be
                    // created, ends in onDownloadFailed instead of onDownloadSuccess.
                    File file = downloadTo(activity, url, saveDir, fileName, listener);
                    activity.runOnUiThread(() -> listener.onDownloadSuccess(file));
                } catch (Exception e) {
                    activity.runOnUiThread(() -> listener.onDownloadFailed(e));
                }
            }
        }.start();
    }

    private File downloadTo(Activity activity, String url, String saveDir, String fileName, OnDownloadListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request, and the second call in the message reuses the
            // cached code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed: HTTP " + conn.getResponseCode());
            }
            File dir = new File(saveDir);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + saveDir);
            }
            File file = new File(dir, fileName);
            // This is -1 when the server sends no length, and progress then stays at 0.
            long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Percent of the known length, rounded down: with total 20000 and 8192 bytes
                    // read, 819200 / 20000 = 40.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only changes are posted, and done only grows, so each percentage reaches the
                    // listener at most once; with no length the listener gets a single 0.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        activity.runOnUiThread(() -> listener.onDownloading(progress));
                    }
                }
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }
}
