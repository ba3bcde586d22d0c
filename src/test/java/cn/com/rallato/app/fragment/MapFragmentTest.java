/*
 * Checks that opening the map with a location fix shows markers for the other users near it, with
 * Bob's cached picture drawn into his marker and the info bubble opened on the nearest user. The
 * test registers three users and caches Bob's picture through the app's image loader. lookAround
 * then has Bob and Carol each leave a position with the server, and the test signs in as Alice and
 * supplies her fix through a system property. After that it adds a MapFragment to a bare
 * FragmentActivity and waits on MainLooper until the markers and bubble are in place before
 * reading them back.
 */
package cn.com.rallato.app.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import cn.com.rallato.Accounts;
import cn.com.rallato.MainLooper;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.UserPrefs;

import com.app.proto.messages.ProfileInfo;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;

import java.io.ByteArrayOutputStream;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFragmentTest {

    /** The user's own app asks who is near it, which leaves its position with the server. */
    private static void lookAround(Application app, ProfileInfo user, float latitude, float longitude) throws Exception {
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] done = new boolean[1];
        RequestLauncher.fetchNearbyFriends(app, user.getUserId(), latitude, longitude, 0, info -> done[0] = true);
        // Returns only after the callback has run, so each position has reached the server before
        // the next user's request or the map's own query.
        MainLooper.runUntil(() -> done[0]);
    }

    @Test
    public void fixWithTwoUsersNearShowsTheirMarkersAndOpensTheNearestBubble() throws Exception {
        Backend backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        ProfileInfo me = Accounts.register(app, "alice", "", "");
        ProfileInfo bob = Accounts.register(app, "bob", "bob.jpg", "bob.mp4");
        // Bob's picture, blue, which the app has shown before and keeps in its image cache.
        Bitmap blue = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        backend.putFile("bob.jpg", jpeg.toByteArray());
        BitmapUtils images = ImageLoaderHolder.getBitmapUtils(app);
        // The thumbnail URL is built the same way the marker code looks it up, so the cached file
        // is found under the same key.
        String thumb = StringUtils.buildThumbUrl("http://img.example:80/", "bob.jpg");
        images.display(new ImageView(app), thumb);
        // Waits until the JPEG is on disk, so the marker can draw Bob's picture from the cache
        // instead of starting a fetch of its own.
        MainLooper.runUntil(() -> images.getBitmapFileFromDiskCache(thumb) != null);
        ProfileInfo carol = Accounts.register(app, "carol", "carol.jpg", "carol.mp4");
        // Bob is some 500 km north; Carol's app asked before it had a fix, so hers is 0, 0.
        lookAround(app, bob, 5f, 0.5f);
        // Carol's 0, 0 is kept on purpose to exercise the no-position case asserted below.
        lookAround(app, carol, 0f, 0f);
        UserPrefs.setUserId(me.getUserId());
        UserPrefs.setUsername(me.getAccount());
        // Alice's fix of 0.5, 0.5 is read from this property; the assertion below shows it stored
        // as "0.5_0.5".
        System.setProperty("baidu.location", "0.5,0.5");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapFragment map = new MapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // Two markers means Bob and Carol only, with Alice left off her own map; the bubble counts
        // as open once it is attached to mapView.
        MainLooper.runUntil(() -> map.markers.size() == 2 && map.bubbleView.getParent() == map.mapView);

        assertEquals("0.5_0.5", UserPrefs.getLocation());
        Map<String, LatLng> positions = new HashMap<>();
        Map<String, Bitmap> icons = new HashMap<>();
        // Both maps are keyed by account, so the checks don't depend on the order in which markers
        // were added.
        for (Marker marker : map.markers) {
            positions.put(((ProfileInfo) marker.getExtraInfo().get("user")).getAccount(), marker.getPosition());
            icons.put(((ProfileInfo) marker.getExtraInfo().get("user")).getAccount(),
                    ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "icon"), "bitmap"));
        }
        // Bob's picture shows through the frame in the middle of his marker.
        Bitmap icon = icons.get(bob.getAccount());
        int middle = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        // The tolerance of 8 allows for JPEG colour drift at quality 100, while still telling blue
        // apart from the frame around the picture.
        assertEquals(255, Color.blue(middle), 8);
        assertEquals(0, Color.red(middle), 8);
        assertEquals(5, positions.get(bob.getAccount()).latitude, 1e-6);
        // A latitude below 1 stands for no position: Carol's marker takes ours, and she is nearest.
        assertEquals(0.5, positions.get(carol.getAccount()).latitude, 1e-6);
        assertEquals(0.5, positions.get(carol.getAccount()).longitude, 1e-6);
        // Carol sits 0 away from Alice's fix, while Bob is 4.5 degrees of latitude off (5 against
        // 0.5), so the bubble opens for Carol.
        assertEquals(carol.getAccount(), map.infoParams.userId);
    }
}
