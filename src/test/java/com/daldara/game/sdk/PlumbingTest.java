/*
 * Checks the layers every request passes through: the common parameters and signature built by
 * NewFetchSdkUrlParams, the keyed encode and decode pair, the JSON decoder's number and nesting
 * rules, and the callback order of TwitterRestClient. The signature and HTTP tests use the server
 * started by SdkTestSupport. The other two run without it.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.game.SdkTestSupport;
import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.Md5;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules of the common layer and the SDK's plumbing that every job rests on. */
public class PlumbingTest extends SdkTestSupport {

    @Test
    public void commonFieldsAreSignedWithTheAppKeyAndTheApkCommentNamesTheChannel() throws Exception {
        // A temporary zip whose archive comment, with spaces and newline trimmed, must become
        // sdkPlatform once sourceDir points at it.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment(" huawei \n");
        }
        activity.getApplicationInfo().sourceDir = apk.getPath();
        initSdk();

        Map<String, String> params = new NewFetchSdkUrlParams(activity).fetchParams(Collections.singletonMap("phone", "13800000000"));
        assertEquals("huawei", params.get("sdkPlatform"));
        assertEquals("YOUR_APP_ID", params.get("appid"));
        // The signed text joins every field sorted by name as key=value with "&", then appends
        // "&key=" and the app key; sign is the MD5 of that.
        String signed = "appid=YOUR_APP_ID&deviceId=" + params.get("deviceId") + "&phone=13800000000&sdkPlatform=huawei"
                + "&sdkVersion=4&time=" + params.get("time") + "&key=YOUR_APP_KEY";
        assertEquals(Md5.MD5(signed), params.get("sign"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.MD5("abc"));
    }

    @Test
    public void keyedEncodingRoundTripsAndAWrongKeyOrDamagedTextGivesNothing() {
        String encoded = new MD5Encode().authEncode("pass 密码 123", "key-1");
        assertEquals("pass 密码 123", new MD5Decode().authcodeDecode(encoded, "key-1"));
        // A wrong key, or text with its last two characters cut, gives an empty string rather than
        // an exception.
        assertEquals("", new MD5Decode().authcodeDecode(encoded, "key-2"));
        assertEquals("", new MD5Decode().authcodeDecode(encoded.substring(0, encoded.length() - 2), "key-1"));
        // Two encodings of the same text differ, so the output carries a varying part that
        // decoding still undoes.
        assertTrue(!encoded.equals(new MD5Encode().authEncode("pass 密码 123", "key-1")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonDecodingKeepsIntegersAndNestsMapsAndLists() {
        Map<String, Object> map = new JsonObjectCoder().decode(
                "{\"status\":1,\"big\":12345678901,\"price\":6.5,\"ok\":true,\"tips\":{\"linkUrl\":\"u\"},\"items\":[{\"n\":2}]}", null);
        // Reading through toString and parseInt works whether the decoder yields an Integer or a
        // Long.
        assertEquals(1, Integer.parseInt(map.get("status").toString()));
        // A value beyond int range keeps all its digits and is not rounded as a double.
        assertEquals("12345678901", map.get("big").toString());
        assertEquals(6.5, (Double) map.get("price"), 0);
        assertEquals(true, map.get("ok"));
        assertEquals("u", ((Map<String, Object>) map.get("tips")).get("linkUrl"));
        assertEquals("2", ((Map<String, Object>) ((List<Object>) map.get("items")).get(0)).get("n").toString());
        // Non-JSON text and a top-level array both decode to null rather than throwing.
        assertNull(new JsonObjectCoder().decode("<html>502</html>", null));
        assertNull(new JsonObjectCoder().decode("[1,2]", null));
    }

    @Test
    public void httpClientCallsStartThenSuccessOrFailureThenFinishOnTheMainThread() throws Exception {
        final List<String> events = new ArrayList<>();
        class Recorder extends SdkAsyncHttpResponseHandler {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                events.add("success " + statusCode + " " + new String(body));
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                events.add("failure " + statusCode + " " + (body != null) + " " + (error != null));
            }

            @Override
            public void onFinish() {
                assertTrue(android.os.Looper.getMainLooper().isCurrentThread());
                events.add("finish");
            }
        }
        // A known path gives 200 with a JSON body; an unknown path gives 404 with a body and an
        // error; port 1 refuses the connection, giving status 0. Each call still ends with finish
        // on the main thread.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/ismigrate"), Collections.singletonMap("platformCode", "x"), new Recorder());
        waitFor(() -> events.contains("finish"));
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/no/such/path"), null, new Recorder());
        waitFor(() -> events.size() == 6);
        TwitterRestClient.post("http://127.0.0.1:1/closed", null, new Recorder());
        waitFor(() -> events.size() == 9);
        assertEquals("[start, success 200 {\"code\":0,\"isMigrate\":false}, finish, start, failure 404 true true, finish,"
                + " start, failure 0 true true, finish]", events.toString());
    }
}
