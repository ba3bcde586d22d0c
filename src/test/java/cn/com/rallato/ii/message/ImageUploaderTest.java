/*
 * Uploads a local copy of an asset JPEG with ImageUploader and checks both the reply and what was
 * stored. The callback's RequestInfo must carry the current SequenceId tag and a JSON body with
 * result success and a fileName ending in .jpg. The MessageEntity must be marked with progress
 * state 1 and keyed by the local path, and fetching that fileName from the image host must return
 * the original bytes.
 */
package cn.com.rallato.ii.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.rallato.MainLooper;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.SequenceId;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    @Test
    public void uploadGivesTheStoredNameAndTheFileComesBack() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        File face = new File(context.getCacheDir(), "face.jpg");
        byte[] data = Files.readAllBytes(new File("src/main/assets/video/blue/pic.jpg").toPath());
        Files.write(face.toPath(), data);
        MessageEntity entity = new MessageEntity();
        // A one-slot array lets the lambda hand its result out, and runUntil polls it until it is
        // non-null.
        RequestInfo[] done = new RequestInfo[1];

        ImageUploader.uploadImage(face.getPath(), 2, entity, info -> done[0] = info);
        MainLooper.runUntil(() -> done[0] != null);

        assertEquals(SequenceId.sequenceId, done[0].tag);
        JSONObject json = ((JsonResult) done[0].result).json;
        assertEquals("success", json.getString("result"));
        String name = json.getString("fileName");
        assertTrue(name.endsWith(".jpg"));
        assertEquals(1, entity.progressState);
        assertEquals(face.getPath(), entity.progressKey);
        try (InputStream in = new URL("http://img.example:80/" + name).openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
