/*
 * Checks the file and image upload modules end to end. Each module opens a picker or the camera,
 * and the test hands a file back through the context's onActivityResult. The module then posts it
 * as multipart to a TestServer that answers {"code":1}. uploaded() checks the success answer, the
 * headers and form parts of the single request, and the uploadSpeed and loading events. Refused
 * types, oversized images, an unusable URL and a missing permission are covered as failure paths.
 */
package com.quasalix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.Callback;
import com.quasalix.modules.UpLoadFileModule;
import com.quasalix.modules.UpLoadImgModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UploadModulesTest extends HostTest {
    /**
     * Created in the constructor, so JUnit's per-test instance gives each test its own server. It
     * is closed after every test.
     */
    private final TestServer server;
    private Object[] answer;
    /**
     * Only the arguments of the last callback are kept. Tests wait for this to become non-null.
     */
    private final Callback callback = args -> answer = args;

    public UploadModulesTest() throws Exception {
        server = new TestServer();
        server.body = "{\"code\":1}".getBytes();
    }

    @After
    public void stop() {
        server.close();
    }

    private static HashMap<String, Object> params() {
        // Passed as UploadModulesTest::params. Each call yields a new mutable map holding k=1.0,
        // which must come back in the body as form part k with text 1.0.
        return new HashMap<>(Map.of("k", 1.0));
    }

    private File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        // Writes size bytes of 'x', for example 40960 for the successful uploads.
        Files.write(file.toPath(), "x".repeat(size).getBytes());
        return file;
    }

    /** Hands the picker's result back as the host does. */
    private void pick(String name, int size) throws Exception {
        // The next started activity must be the document picker. A file with the given name and
        // size is written to filesDir and handed back as the picked URI with RESULT_OK.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        File file = write(new File(activity.getFilesDir(), name), size);
        context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Checks the upload and its answer and events; gives the uploaded path. */
    private String uploaded(String header, String suffix) throws Exception {
        // Waits for the callback, which must answer true with a JSON response echoing code 1 and a
        // source path whose file name ends with the expected suffix.
        await(() -> answer != null);
        assertEquals(true, answer[0]);
        JSONObject response = new JSONObject((String) answer[1]);
        assertEquals(1, response.getInt("code"));
        String source = response.getString("source"), name = new File(source).getName();
        assertTrue(name, name.endsWith(suffix));
        assertEquals(1, server.requests.size());
        TestServer.Request request = server.requests.get(0);
        // The token tk must arrive under the header the caller names: Bearer for files, token for
        // images.
        assertEquals("tk", request.headers.getFirst(header));
        String body = request.text();
        // The body must carry part k=1.0, part fileName with the uploaded name, and the file part
        // with that same filename and all 40960 x's.
        assertTrue(body.contains("name=\"k\"\r\n\r\n1.0\r\n"));
        assertTrue(body.contains("name=\"fileName\"\r\n\r\n" + name + "\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"" + name + "\""));
        assertTrue(body.contains("x".repeat(40960)));
        List<String> speeds = new ArrayList<>();
        Set<String> uuids = new HashSet<>();
        for (Map<String, Object> event : events("localListener", "uploadSpeed")) {
            JSONObject p = new JSONObject((String) event.get("params"));
            assertEquals(name, p.getString("fileName"));
            uuids.add(p.getString("uuid"));
            speeds.add(p.getString("speed"));
        }
        // For the 40960-byte upload there must be exactly five speed events, from 20.0 to 100.0,
        // all sharing one uuid and the uploaded file name.
        assertEquals(List.of("20.0", "40.0", "60.0", "80.0", "100.0"), speeds);
        assertEquals(1, uuids.size());
        // The loading events must be exactly type 1 followed by type 2.
        assertEquals(List.of(1, 2), loadings());
        return source;
    }

    private List<Integer> loadings() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (Map<String, Object> event : events("activityHandle", "loading")) {
            types.add(new JSONObject((String) event.get("params")).getInt("type"));
        }
        return types;
    }

    @Test
    public void selectFileUploadsThePickedFile() throws Exception {
        module(UpLoadFileModule.class).selectFile(server.url("/up"), "tk", UploadModulesTest::params, "doc,pdf", callback);
        pick("report.pdf", 40960);
        uploaded("Bearer", ".pdf");
    }

    @Test
    public void selectImageUploadsThePickedPhoto() throws Exception {
        // The second argument is 5 here. In refusedFilesAreNotUploaded it is 1, and a photo of
        // 1024*1024+1 bytes is refused.
        module(UpLoadImgModule.class).selectImage(server.url("/up"), 5, "tk", UploadModulesTest::params, callback);
        pick("photo.jpg", 40960);
        uploaded("token", ".jpg");
    }

    @Test
    public void refusedFilesAreNotUploaded() throws Exception {
        module(UpLoadFileModule.class).selectFile(server.url("/up"), "tk", UploadModulesTest::params, "jpg,png", callback);
        // A pdf checked against the allowed types jpg,png must be refused with a toast.
        pick("report.pdf", 10);
        assertEquals("不支持的文件类型", ShadowToast.getTextOfLatestToast());
        module(UpLoadImgModule.class).selectImage(server.url("/up"), 1, "tk", UploadModulesTest::params, callback);
        // 1024*1024+1 = 1048577 bytes, one byte over 1 MB. The photo must be refused through a
        // single activityHandle toast event whose text mentions 1M. Neither refusal may show
        // loading, send a request or answer anything but {false, ""}.
        pick("photo.jpg", 1024 * 1024 + 1);
        List<Map<String, Object>> toasts = events("activityHandle", "toast");
        assertEquals(1, toasts.size());
        assertTrue(new JSONObject((String) toasts.get(0).get("params")).getString("text").contains("1M"));
        assertEquals(List.of(), loadings());
        assertTrue(server.requests.isEmpty());
        assertArrayEquals(new Object[]{false, ""}, answer);
    }

    @Test
    public void unusableUploadUrlAnswersFailure() throws Exception {
        // The space in the URL path makes it unusable, yet the module must still answer, with
        // false.
        module(UpLoadImgModule.class).selectImage("http://127.0.0.1/up load", 5, "tk", UploadModulesTest::params, callback);
        pick("photo.jpg", 10);
        await(() -> answer != null);
        assertEquals(false, answer[0]);
    }

    @Test
    public void selectCameraUploadsThePhotoTaken() throws Exception {
        UpLoadImgModule module = module(UpLoadImgModule.class);
        // With only CAMERA and READ granted, selectCamera must show the permission toast and start
        // nothing. Once WRITE is also granted, it must start ACTION_IMAGE_CAPTURE.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        module.selectCamera(server.url("/up"), 5, "tk", UploadModulesTest::params, callback);
        assertEquals("请前往手机设置，打开相机及文件读写权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        module.selectCamera(server.url("/up"), 5, "tk", UploadModulesTest::params, callback);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(Uri.parse("content://com.quasalix.fileProvider/odxapp/output_image.jpg"),
                started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture target is odxapp/output_image.jpg under the external files dir, exposed
        // through the fileProvider URI checked above. The test writes that file itself before
        // returning RESULT_OK with null data.
        File photo = write(new File(activity.getExternalFilesDir(null), "odxapp/output_image.jpg"), 40960);
        context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null);
        // The reported source must be the photo's absolute path, sent with the token header.
        assertEquals(photo.getAbsolutePath(), uploaded("token", "output_image.jpg"));
    }
}
