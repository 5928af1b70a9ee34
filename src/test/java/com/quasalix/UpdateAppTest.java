/*
 * Exercises UploadAPPModule.updateApp against a local TestServer. The module shows a dialog, and
 * clicking its update button downloads the URL, saves it under the external files dir and starts
 * an install view intent. A failed download brings the buttons back instead. Each test gets its
 * own server and granted storage permissions, and the server is closed afterwards.
 */
package com.quasalix;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasalix.modules.UploadAPPModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateAppTest extends HostTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        // Both storage permissions are granted on the application shadow before every test, so all
        // tests run with them already held.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        server.close();
    }

    private Dialog show(boolean mustUpdate) {
        // Opens the update dialog for /app.apk with version v2.0 and description fixes. The
        // cancel() test shows that mustUpdate true hides the cancel button.
        module(UploadAPPModule.class).updateApp(server.url("/app.apk"), "app", "v2.0", "fixes", mustUpdate);
        // Reads back the dialog the module just showed, using Robolectric's record of the latest
        // dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, int id) {
        return dialog.getWindow().findViewById(id);
    }

    @Test
    public void downloadsAndInstalls() throws Exception {
        // The server returns 20000 zero bytes, so the saved file can be compared byte for byte.
        server.body = new byte[20000];
        Dialog dialog = show(false);
        assertEquals("v2.0", ((TextView) view(dialog, R.id.appversion)).getText().toString());
        assertEquals("fixes", ((TextView) view(dialog, R.id.upload_desc)).getText().toString());
        view(dialog, R.id.update_app_btn).performClick();
        // The download finishes asynchronously. The dialog closing marks its end, after which the
        // progress bar must read 100.
        await(() -> !dialog.isShowing());
        assertEquals(100, ((ProgressBar) view(dialog, R.id.progressBar)).getProgress());
        // The APK is saved as odxapp/odx.apk under the external files dir. The install intent must
        // point at the fileProvider content URI for that same relative path.
        File apk = new File(activity.getExternalFilesDir(null), "odxapp/odx.apk");
        assertArrayEquals(server.body, Files.readAllBytes(apk.toPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("content://com.quasalix.fileProvider/odxapp/odx.apk"), intent.getData());
    }

    @Test
    public void failedDownloadShowsButtonsAgain() throws Exception {
        server.status = 404;
        Dialog dialog = show(false);
        View buttons = view(dialog, R.id.pressbtn);
        view(dialog, R.id.update_app_btn).performClick();
        // Right after the click the button row is hidden. It must become visible again once the
        // 404 is handled, together with the error toast, a hidden progress row, the dialog still
        // open and no install intent.
        assertEquals(View.GONE, buttons.getVisibility());
        await(() -> buttons.getVisibility() == View.VISIBLE);
        assertEquals("升级异常，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(dialog, R.id.pressbarly).getVisibility());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancel() {
        // With mustUpdate true the cancel button is GONE. With false, clicking it dismisses the
        // dialog.
        assertEquals(View.GONE, view(show(true), R.id.cancel_update_app_btn).getVisibility());
        Dialog dialog = show(false);
        view(dialog, R.id.cancel_update_app_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
