/*
 * onCreateView builds everything once per view: the map and its click listeners, one reusable
 * bubble with its video and fade animator, and a started location client whose listener receives
 * the fixes. centerOn sets the default view and asks the server for nearby users.
 * NearbyResponseHandler and the marker, touch and animation listeners each hold this fragment and
 * work through its package fields, such as markers, selectedStatus and loading. The map view
 * follows the fragment's resume and pause.
 */
package cn.com.rallato.app.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.download.DownloadCallback;
import cn.com.rallato.ii.download.DownloadManager;
import cn.com.rallato.ii.download.DownloadService;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.RoundVideo;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The nearby map: the user's own position from the location client, the users the server finds
 * near it as avatar markers, and a bubble over the selected user that plays their clip.
 */
public class MapFragment extends Fragment {

    /** The last fix, kept across MapFragment instances. */
    static LatLng lastLatLng;

    /**
     * True once fetchNearbyFriends returns a request; while it stays true, centerOn only moves the
     * default view and sends nothing.
     */
    boolean loading;
    boolean hasTarget;
    boolean followLocation = true;
    final List<Marker> markers = new ArrayList<Marker>();
    BitmapUtils imageLoader;
    BaiduMap baiduMap;
    MapView mapView;
    DownloadManager downloader;
    DownloadCallback iconDownloadListener = new MarkerIconDownloadListener(this);
    MapStatusUpdate selectedStatus;
    MapStatusUpdate defaultStatus;
    MapStatusUpdate statusUpdate;
    MapStatusUpdate targetPoint;
    /** The selected user; userId is their IM account. */
    final Contact infoParams = new Contact("");
    /**
     * Reused for every bubble placement; showInfoBubble sets all four of its values before each
     * build.
     */
    MapViewLayoutParams.Builder layoutBuilder = new MapViewLayoutParams.Builder();
    int infoHeight;
    View bubbleView;
    RoundVideo infoView;
    ImageView avatarView;
    View scaleView;
    ObjectAnimator fadeAnimator;
    View topView;
    MKOfflineMap offlineMap = new MKOfflineMap();
    private LocationClient locationClient;

    /** Great-circle distance in kilometres. */
    static double distanceBetween(double lon1, double lat1, double lon2, double lat2) {
        // Haversine formula with Earth radius 6371 km; note the longitude-first parameters. For
        // (0,0) to (1,0): dLon = 0.017453 rad, h = sin²(0.0087266) ≈ 7.615e-5, √h ≈ 0.0087265, so
        // 2 × 6371 × asin(0.0087265) ≈ 111.2 km.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The user's own position as last stored, "lon_lat". */
    LatLng currentLatLng() {
        // The stored text must be lon_lat with two numbers: "116.4_39.9" gives LatLng(39.9,
        // 116.4), latitude first. With no underscore, reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        String[] lonLat = UserPrefs.getLocation().split("_");
        return new LatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
    }

    /** Makes the point the map's default view and asks the server who is near it. */
    void centerOn(float lon, float lat) {
        // LatLng takes latitude first, hence the swapped arguments; the status is only stored
        // here, not animated to.
        defaultStatus = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lon));
        if (!loading) {
            // loading turns true only when the launcher hands back a request; a null return leaves
            // it false, so the next call tries again.
            loading = RequestLauncher.fetchNearbyFriends(getActivity(), UserPrefs.getCurrentUserId(), lat, lon, 0,
                    new NearbyResponseHandler(this)) != null;
        }
    }

    /** Puts the bubble over the point, plays the clip at path when it is here and moves there. */
    void showInfoBubble(int height, LatLng position, String path) {
        // Width and height both take the height argument, so the bubble is square and pinned in
        // map coordinates at position.
        layoutBuilder.height(height);
        layoutBuilder.width(height);
        layoutBuilder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
        layoutBuilder.position(position);
        // addView throws IllegalStateException for a view that still has a parent, so the single
        // bubble view is detached before it moves to a new point.
        CircleBitmapHelper.removeFromParent(bubbleView);
        mapView.addView(bubbleView, layoutBuilder.build());
        bubbleView.setAlpha(1f);
        infoView.setVisibility(View.VISIBLE);
        // The clip plays only if its file is already on disk; otherwise the bubble shows without
        // playback.
        if (new File(path).exists()) {
            infoView.play();
        }
        // Moves the map to selectedStatus, which must be set beforehand; position only places the
        // bubble.
        baiduMap.animateMapStatus(selectedStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map, container, false);
        imageLoader = ImageLoaderHolder.getBitmapUtils(getActivity().getApplicationContext());
        downloader = DownloadService.getDownloadManager(getActivity().getApplicationContext());
        topView = root.findViewById(R.id.map_top);
        mapView = (MapView) root.findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                false, BitmapDescriptorFactory.fromBitmap(CircleBitmapHelper.loadCircleBitmap(getActivity(), ""))));
        baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));
        baiduMap.setOnMapDoubleClickListener(new MapDoubleClickListener(this));
        topView.setOnTouchListener(new TouchListener(this, new GestureDetector(getActivity(), new DoubleTapListener(this))));
        root.addOnLayoutChangeListener(new LayoutChangeListener(this));

        // Inflated against mapView for its layout params but not attached; showInfoBubble attaches
        // it later.
        bubbleView = inflater.inflate(R.layout.marker, mapView, false);
        scaleView = bubbleView.findViewById(R.id.bubble_scale);
        infoView = (RoundVideo) bubbleView.findViewById(R.id.bubble_video);
        infoView.setImgLoder(imageLoader);
        infoView.setPListener(new MapAnimationCallback(this));
        bubbleView.addOnAttachStateChangeListener(new AttachStateListener(this));
        avatarView = (ImageView) bubbleView.findViewById(R.id.bubble_avatar);
        infoHeight = CircleBitmapHelper.dpToPx(getActivity(), 120);
        // Built once and reused: scaleView fades from opaque to clear while growing to 1.5 times
        // its size on both axes.
        fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(scaleView,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f));

        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationClient.registerLocationListener(new MapLocationListener(this));
        locationClient.start();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with start in onCreateView, so each new view makes and starts its own client.
        locationClient.stop();
        super.onDestroyView();
    }
}
