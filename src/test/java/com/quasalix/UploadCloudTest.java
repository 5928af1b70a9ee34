/*
 * Tests UploadCloudFileModel against a LocalObsServer object store listening on port 80. An upload
 * is started with a JSON list of filePath/UUID items. The callback answers once with the list, and
 * each item later reports a uploadCloudFinish event whose params carry uuid, statusCode, url and
 * filePath. The helpers build that list, wait for a given number of finish events, and compare
 * each stored object with its local file. a.txt and b.txt are rewritten in the activity's files
 * dir before each test.
 */
package com.quasalix;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quasalix.modules.UploadCloudFileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import localobs.LocalObsServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UploadCloudTest extends HostTest {
    /**
     * B is the bucket every upload targets. HOST is the prefix expected in front of each stored
     * key in the reported url.
     */
    private static final String B = "test-bucket", HOST = "https://cdn.test/";
    private final LocalObsServer obs = new LocalObsServer();
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();
    private UploadCloudFileModel cloud;
    private File a, b;
    /**
     * Set by answer() on whatever thread the callback runs. It is volatile so the test thread sees
     * the latest value.
     */
    private volatile boolean onMainThread;

    @Before
    public void start() throws Exception {
        obs.start(80);
        cloud = module(UploadCloudFileModel.class);
        a = new File(activity.getFilesDir(), "a.txt");
        b = new File(activity.getFilesDir(), "b.txt");
        Files.write(a.toPath(), "alpha".getBytes(UTF_8));
        Files.write(b.toPath(), "beta".getBytes(UTF_8));
    }

    @After
    public void stop() {
        obs.stop();
    }

    private void answer(Object... args) {
        // Records whether this callback ran on the main looper. The selectFile test requires that
        // it did not.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        answers.add(args);
    }

    private void upload(File... files) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < files.length; i++) {
            // Item i gets UUID "u"+i, so a and b become u0 and u1, and finish events can be
            // matched back to them by uuid.
            list.add(new JSONObject().fluentPut("filePath", files[i].getPath()).fluentPut("UUID", "u" + i));
        }
        // Arguments are the bucket, the URL host prefix, the key prefix "docs/", "file", the list
        // as a JSON string, and the callback. Keys come out as prefix plus file name, for example
        // docs/a.txt.
        cloud.uploadFiles(B, HOST, "docs/", "file", list.toString(), this::answer);
    }

    /** The uploadCloudFinish params by uuid, once n have come. */
    private Map<String, JSONObject> finished(int n) throws InterruptedException {
        // Blocks until at least n finish events exist, then indexes them by uuid. A repeated uuid
        // would shrink the map and fail the size check.
        await(() -> events("localListener", "uploadCloudFinish").size() >= n);
        Map<String, JSONObject> byUuid = new HashMap<>();
        for (Map<String, Object> e : events("localListener", "uploadCloudFinish")) {
            JSONObject p = JSON.parseObject((String) e.get("params"));
            byUuid.put(p.getString("uuid"), p);
        }
        assertEquals(n, byUuid.size());
        return byUuid;
    }

    private void assertStored(JSONObject item, String key, File file) throws Exception {
        assertEquals(200, item.getIntValue("statusCode"));
        assertEquals(HOST + key, item.getString("url"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), obs.getObject(B, key));
    }

    @Test
    public void uploadFilesStoresEachFileUnderPrefixAndName() throws Exception {
        upload(a, b);
        Map<String, JSONObject> done = finished(2);
        // The callback's first answer is 200 plus a JSON list whose uuids keep the input order.
        assertEquals(200, answers.get(0)[0]);
        JSONArray list = JSON.parseArray((String) answers.get(0)[1]);
        assertEquals("u0", list.getJSONObject(0).getString("uuid"));
        assertEquals("u1", list.getJSONObject(1).getString("uuid"));
        assertStored(done.get("u0"), "docs/a.txt", a);
        assertStored(done.get("u1"), "docs/b.txt", b);
    }

    @Test
    public void missingFileOrUnreachableBucketEndsWithStatusMinusOne() throws Exception {
        // A missing local file ends with statusCode -1. So does the unknown bucket below, whose
        // item u9 is the second finish event overall.
        upload(new File(a.getParent(), "none.txt"));
        assertEquals(-1, finished(1).get("u0").getIntValue("statusCode"));
        cloud.uploadFiles("unknown-bucket", HOST, "docs/", "file", "[{filePath:'" + a.getPath() + "',UUID:'u9'}]", answers::add);
        assertEquals(-1, finished(2).get("u9").getIntValue("statusCode"));
    }

    @Test
    public void aboutUploadFileStopsThatItemsUpload() throws Exception {
        File p = new File(a.getParent(), "p.txt"); // a FIFO holds the upload open until written
        // A non-zero exit code fails the test here, so it needs a system where mkfifo is available
        // and succeeds.
        assertEquals(0, new ProcessBuilder("mkfifo", p.getPath()).start().waitFor());
        upload(p);
        // Waits until the store counts two open uploads for docs/p.txt while the FIFO holds the
        // read. aboutUploadFile("u0") must bring that count to zero straight away.
        await(() -> obs.openUploads(B, "docs/p.txt") == 2);
        cloud.aboutUploadFile("u0");
        assertEquals(0, obs.openUploads(B, "docs/p.txt"));
        // Opening and closing the FIFO for writing lets the blocked reader reach end of file. The
        // cancelled item must still finish with -1, and nothing may be stored.
        new FileOutputStream(p).close();
        assertEquals(-1, finished(1).get("u0").getIntValue("statusCode"));
        assertNull(obs.getObject(B, "docs/p.txt"));
    }

    @Test
    public void selectFileUploadsBothPickedFilesOffTheMainThread() throws Exception {
        // A first upload runs to completion, then its answers and events are cleared, so the
        // counts below start from zero.
        upload(a);
        finished(1);
        answers.clear();
        events.clear();
        // selectFile must start an ACTION_OPEN_DOCUMENT picker. Its result is fed back through the
        // context's onActivityResult, with a ClipData that holds both files.
        cloud.selectFile(B, HOST, "docs", 9, 5, "file", "", 0, this::answer);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        Intent data = new Intent();
        data.setClipData(clip);
        context.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, data);
        Map<String, JSONObject> done = finished(2);
        // The callback must have run off the main looper.
        assertFalse(onMainThread);
        JSONArray list = JSON.parseArray((String) answers.get(0)[1]);
        for (int i = 0; i < 2; i++) {
            JSONObject item = done.get(list.getJSONObject(i).getString("uuid"));
            // Each picked file is uploaded from a copy whose path the finish event reports.
            // Although the prefix passed was "docs" with no slash, the key must be docs/ plus the
            // copy's name, and the copy must match its source byte for byte.
            File copy = new File(item.getString("filePath"));
            assertStored(item, "docs/" + copy.getName(), copy);
            assertArrayEquals(Files.readAllBytes((i == 0 ? a : b).toPath()), Files.readAllBytes(copy.toPath()));
        }
    }
}
