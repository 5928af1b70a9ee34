// Stand-in for the SAF picker library's SAFPicker: starts the system document picker and turns its
// result into SAFFiles with their display names.
package com.virudhairaj.saf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens ACTION_OPEN_DOCUMENT filtered by the requested type and maps each returned uri to an
 * SAFFile named from the provider's display name or the uri's last path segment; onPickerProgress
 * is never called.
 */
public class SAFPicker {
    public enum Type { photo, video, file }

    public interface Callback {
        void onPickerProgress(int percent);

        void onFilePicked(Type type, List<SAFFile> list);

        void onFilePickerFailed(Exception e);
    }

    private static final int REQUEST_PICK = 7001;
    private final Activity activity;
    private Callback callback;
    private Type type;

    private SAFPicker(Activity activity) {
        this.activity = activity;
    }

    public static SAFPicker with(Activity activity) {
        return new SAFPicker(activity);
    }

    public SAFPicker setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void startPickerIntent(Type type, boolean multiple) {
        this.type = type;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type == Type.photo ? "image/*" : type == Type.video ? "video/*" : "*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results reach no callback.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            callback.onFilePickerFailed(new Exception("no file picked"));
            return;
        }
        List<SAFFile> files = new ArrayList<>();
        for (Uri uri : uris) {
            files.add(new SAFFile(uri, displayName(uri)));
        }
        callback.onFilePicked(type, files);
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no display name from this uri's provider
        }
        return uri.getLastPathSegment();
    }
}
