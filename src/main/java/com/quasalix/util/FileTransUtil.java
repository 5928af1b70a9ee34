/*
 * Copies documents named by SAFFile URIs into the app cache directory so they can be used as
 * ordinary File objects. The list version calls the single-file version once per entry, in order.
 */
package com.quasalix.util;

import android.content.Context;
import android.util.Log;

import com.virudhairaj.saf.SAFFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FileTransUtil {
    public static File transUriToFile(Context context, SAFFile safFile) {
        File file = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(safFile.uri);
            Log.d("zxttag", "start: " + System.currentTimeMillis());

            // The prefix is a random number below 10000 followed by the current millis, for
            // example "4821" and then the clock value. The suffix keeps the source extension, and
            // a name without one gives a bare "." suffix.
            file = File.createTempFile(
                    "" + new Random().nextInt(10000) + System.currentTimeMillis(),
                    "." + FileUtil.getFileExtension(safFile.name), context.getCacheDir());
            FileOutputStream fos = new FileOutputStream(file);
            // Copying in 4 KB chunks keeps large documents from being held in memory all at once.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            inputStream.close();
            Log.d("zxttag", "end: " + System.currentTimeMillis() + file.getAbsolutePath());
            Log.d("zxttag", "path: " + file.getAbsolutePath() + file.getName());
        } catch (IOException ioException) {
            // On an I/O error the result is null if the temp file was not yet created, or a
            // possibly partial file if it was.
            ioException.printStackTrace();
        }
        return file;
    }

    public static List<File> transUriToFileList(Context context, List<SAFFile> safFileList) {
        List<File> list = new ArrayList<>();
        for (SAFFile safFile : safFileList) {
            // The output keeps the input order and size, and failed entries can be null.
            list.add(transUriToFile(context, safFile));
        }
        return list;
    }
}
