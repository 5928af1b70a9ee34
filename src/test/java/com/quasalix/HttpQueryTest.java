/*
 * Checks CheckAppInfoViewModel's POST against a local TestServer: what the server receives, and
 * how the listener is told of success or failure.
 */
package com.quasalix;

import com.quasalix.biz.net.CheckAppInfoViewModel;
import com.quasalix.util.network.BaseViewModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HttpQueryTest extends HostTest {
    private String result;

    /**
     * Clears result, then keeps running the main looper until one of the listener's methods sets
     * it, failing after 10 s.
     */
    private void post(CheckAppInfoViewModel model) throws InterruptedException {
        result = null;
        model.sendPostJSONRequest(new BaseViewModel.ViewListener() {
            public void success() { result = "success"; }
            public void failure() { result = "failure"; }
            public void onProgress(long progress, long total) { }
        });
        await(() -> result != null);
    }

    @Test
    public void postsBodyAndFillsResponse() throws Exception {
        try (TestServer server = new TestServer()) {
            server.body = "{\"v\":2}".getBytes();
            CheckAppInfoViewModel model = new CheckAppInfoViewModel(server.url("/api"), "check", "{\"a\":1}");
            post(model);
            assertEquals("success", result);
            TestServer.Request request = server.requests.get(0);
            // The action is appended to the base path after a slash, so "/api" and "check" give
            // "/api/check".
            assertEquals("POST /api/check {\"a\":1}", request.method + " " + request.path + " " + request.text());
            // The response body is kept as text in responseData.
            assertEquals("{\"v\":2}", model.responseData);
        }
    }

    @Test
    public void failingStatusOrRequestCallsFailure() throws Exception {
        try (TestServer server = new TestServer()) {
            server.status = 500;
            post(new CheckAppInfoViewModel(server.url(""), "check", "{}"));
            assertEquals("failure", result);
            // A null body also ends in failure rather than an exception.
            post(new CheckAppInfoViewModel(server.url(""), "check", null));
            assertEquals("failure", result);
        }
    }
}
