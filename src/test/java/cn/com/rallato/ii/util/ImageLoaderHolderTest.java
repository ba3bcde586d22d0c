/*
 * Loads a thumbnail through the shared BitmapUtils from ImageLoaderHolder into an ImageView and
 * checks the decoded result. The disk cache must have no file for the url beforehand and must hold
 * one afterward. The bitmap must be 200 by 200 with a centre pixel close to a fixed colour.
 */
package cn.com.rallato.ii.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.com.rallato.MainLooper;
import cn.com.rallato.backend.Backend;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderHolderTest {

    @Test
    public void thumbnailIsDownloadedIntoTheView() throws Exception {
        Backend backend = Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        // A fresh name per run keeps a copy cached by an earlier run from failing the null check.
        String name = "head" + System.nanoTime() + ".jpg";
        backend.putFile(name, Files.readAllBytes(new File("src/main/assets/video/blue/pic.jpg").toPath()));
        String url = StringUtils.buildThumbUrl("http://img.example:80/", name);
        BitmapUtils loader = ImageLoaderHolder.getBitmapUtils(context);
        ImageView view = new ImageView(context);
        assertNull(loader.getBitmapFileFromDiskCache(url));

        loader.display(view, url);
        MainLooper.runUntil(() -> view.getDrawable() instanceof BitmapDrawable);

        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        int pixel = bitmap.getPixel(100, 100);
        // Each channel must be within 12 of its expected value, which leaves room for JPEG
        // decoding and scaling.
        assertTrue(Math.abs(Color.red(pixel) - 0x1e) < 12 && Math.abs(Color.green(pixel) - 0x88) < 12
                && Math.abs(Color.blue(pixel) - 0xe5) < 12);
        assertNotNull(loader.getBitmapFileFromDiskCache(url));
    }
}
