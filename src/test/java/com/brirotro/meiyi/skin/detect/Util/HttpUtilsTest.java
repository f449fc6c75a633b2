/*
 * Checks HttpUtils end to end against the local SkinServer stub: each test fires an asynchronous
 * request and waits for its reply string, then inspects the JSON "code", "msg" and "data" fields.
 * setUp points HttpUtils at the running stub before the SDK is initialised with the app key pair
 * the stub accepts. One test compares a correctly signed call with one signed under another
 * secret. The other checks that a stopped server still produces a JSON reply with a non-zero
 * numeric code.
 */
package com.brirotro.meiyi.skin.detect.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SkinServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    /**
     * The stub only accepts signatures made with this key and secret, which match the pair passed
     * to SkinDetectSDK.init in setUp.
     */
    private final SkinServer server = new SkinServer().addApp("key-b", "secret-b");

    @Before
    public void setUp() throws Exception {
        server.start();
        // The base URL is set before init so that any request made during init already goes to the
        // stub.
        HttpUtils.setBaseUrl(server.getBaseUrl());
        SkinDetectSDK.init(RuntimeEnvironment.getApplication(), "key-b", "secret-b");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns the callback API into a blocking call: the reply lands in an AtomicReference, and the
     * main looper is drained so that callbacks posted to it can run.
     */
    static String await(int type, Map<String, String> params) throws InterruptedException {
        AtomicReference<String> got = new AtomicReference<>();
        HttpUtils.request(type, params, null, got::set);
        // At most 500 rounds of about 10 ms, so roughly five seconds; after that it returns null
        // and the caller's JsonUtils lookups see no reply.
        for (int i = 0; i < 500 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get();
    }

    @Test
    public void signedRequestIsAcceptedAndOtherSecretIsRefused() throws Exception {
        // Type 1 signed with the default credentials must answer code "0" and a reportUrl under
        // the stub's own base URL.
        String ok = await(1, SignUtils.signParams(null));
        assertEquals("0", JsonUtils.getValue(ok, "code"));
        assertEquals(server.getBaseUrl() + "report", JsonUtils.getValue(JsonUtils.getValue(ok, "data"), "reportUrl"));

        Map<String, String> params = new HashMap<>();
        params.put("ticket", "T1");
        // Same key but a different secret gives a signature the stub rejects with CODE_BAD_SIGN
        // and a non-empty message.
        String refused = await(4, SignUtils.signParams(params, "key-b", "other-secret"));
        assertEquals(String.valueOf(SkinServer.CODE_BAD_SIGN), JsonUtils.getValue(refused, "code"));
        assertFalse(JsonUtils.getValue(refused, "msg").isEmpty());
    }

    @Test
    public void unreachableServerStillAnswersJsonWithNumericCode() throws Exception {
        // Stopping first means the request cannot connect, so the reply comes from the client side
        // and must still parse as an int.
        server.stop();
        String reply = await(3, SignUtils.signParams(null));
        int code = Integer.parseInt(JsonUtils.getValue(reply, "code"));
        assertNotEquals(0, code);
        assertFalse(JsonUtils.getValue(reply, "msg").isEmpty());
    }
}
