package cn.com.rallato.app.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import cn.com.rallato.Accounts;
import cn.com.rallato.MainLooper;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.ii.util.UserPrefs;

import com.app.proto.messages.ProfileInfo;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /** The user's own app asks who is near it, which leaves its position with the server. */
    private static void lookAround(Application app, ProfileInfo user, float latitude, float longitude) throws Exception {
        boolean[] done = new boolean[1];
        RequestLauncher.fetchNearbyFriends(app, user.getUserId(), latitude, longitude, 0, info -> done[0] = true);
        MainLooper.runUntil(() -> done[0]);
    }

    @Test
    public void fixWithTwoUsersNearShowsTheirMarkersAndOpensTheNearestBubble() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        ProfileInfo me = Accounts.register(app, "alice", "", "");
        ProfileInfo bob = Accounts.register(app, "bob", "bob.jpg", "bob.mp4");
        ProfileInfo carol = Accounts.register(app, "carol", "carol.jpg", "carol.mp4");
        // Bob is some 500 km north; Carol's app asked before it had a fix, so hers is 0, 0.
        lookAround(app, bob, 5f, 0.5f);
        lookAround(app, carol, 0f, 0f);
        UserPrefs.setUserId(me.getUserId());
        UserPrefs.setUsername(me.getAccount());
        System.setProperty("baidu.location", "0.5,0.5");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapFragment map = new MapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        MainLooper.runUntil(() -> map.markers.size() == 2 && map.bubbleView.getParent() == map.mapView);

        assertEquals("0.5_0.5", UserPrefs.getLocation());
        Map<String, LatLng> positions = new HashMap<>();
        for (Marker marker : map.markers) {
            positions.put(((ProfileInfo) marker.getExtraInfo().get("user")).getAccount(), marker.getPosition());
        }
        assertEquals(5, positions.get(bob.getAccount()).latitude, 1e-6);
        // A latitude below 1 stands for no position: Carol's marker takes ours, and she is nearest.
        assertEquals(0.5, positions.get(carol.getAccount()).latitude, 1e-6);
        assertEquals(0.5, positions.get(carol.getAccount()).longitude, 1e-6);
        assertEquals(carol.getAccount(), map.infoParams.userId);
    }
}
