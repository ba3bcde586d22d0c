/*
 * Turns the nearby-users response into map markers. The bytes in RequestInfo.result are parsed as
 * a ProfileResponse. On code 0 with at least one profile, every old marker is replaced by one
 * circular-avatar marker per profile, and a picture download is started for each user whose
 * picture is not cached. If nothing was selected before, the marker nearest lastLatLng is selected
 * and its bubble opened, as MarkerClickListener does on a click. loading is cleared on every exit
 * path.
 */
package cn.com.rallato.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.StringUtils;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.app.proto.messages.ProfileInfo;
import com.app.proto.messages.ProfileResponse;

import java.io.File;
import java.util.List;

class NearbyResponseHandler implements RequestCallback {

    private final MapFragment fragment;

    NearbyResponseHandler(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(RequestInfo info) {
        byte[] body = (byte[]) info.result;
        // A null body clears loading and leaves the current markers untouched.
        if (body == null) {
            fragment.loading = false;
            return;
        }
        try {
            ProfileResponse response = ProfileResponse.parseFrom(body);
            // A code other than 0, or a null or empty profile list, leaves the current markers in
            // place.
            if (response.getCode() == 0) {
                List<ProfileInfo> profiels = response.getProfilesList();
                if (profiels != null && profiels.size() > 0) {
                    // Old markers leave both the map and the list before the new set is built, so
                    // markers from two responses never mix.
                    for (Marker marker : fragment.markers) {
                        marker.remove();
                    }
                    fragment.markers.clear();
                    Marker nearestMarker = null;
                    double minDistance = Double.MAX_VALUE;
                    // Each marker gets its own zIndex: 1 for the first profile, 2 for the second,
                    // and so on.
                    int zIndex = 1;
                    for (ProfileInfo user : profiels) {
                        LatLng point;
                        // A latitude below 1.0 places the user at fragment.currentLatLng(). For
                        // example 0.0 uses the current position, while 39.9 uses the profile's own
                        // coordinates.
                        if (user.getLatitude() < 1.0) {
                            point = fragment.currentLatLng();
                        } else {
                            point = new LatLng(user.getLatitude(), user.getLongitude());
                        }
                        String imageUrl = StringUtils.buildThumbUrl("http://img.example:80/", user.getAvatar());
                        File file = fragment.imageLoader.getBitmapFileFromDiskCache(imageUrl);
                        // The icon uses only an avatar already in the disk cache; on a miss an
                        // empty path goes to loadCircleBitmap.
                        imageUrl = file == null ? "" : file.getAbsolutePath();
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(CircleBitmapHelper.loadCircleBitmap(
                                fragment.getActivity(), imageUrl));
                        MarkerOptions options = new MarkerOptions().icon(bitmap).position(point).zIndex(zIndex++);
                        final Marker marker = (Marker) fragment.baiduMap.addOverlay(options);
                        Bundle mBundle = new Bundle();
                        // The user is stored under "user" so that MarkerClickListener and the
                        // selection below can read it back from the marker.
                        mBundle.putSerializable("user", user);
                        marker.setExtraInfo(mBundle);
                        // Download the user's picture if it is not cached yet
                        String filePath = StringUtils.buildCachePath(user.getPicPath());
                        String url = StringUtils.joinPath("http://img.example:80/", user.getPicPath());
                        boolean download = !(new File(filePath).exists());
                        if (download && !TextUtils.isEmpty(url)) {
                            // The marker is set as the download's tag, which tells
                            // MarkerIconDownloadListener which icon to replace when the file
                            // arrives.
                            fragment.downloader.download(url, "bd", filePath, true, false,
                                    fragment.iconDownloadListener).setTag(marker);
                        }
                        fragment.markers.add(marker);
                        // Remember the nearest user when no marker is selected yet
                        if (fragment.selectedStatus == null) {
                            double distance = MapFragment.distanceBetween(point.longitude, point.latitude,
                                    MapFragment.lastLatLng.longitude, MapFragment.lastLatLng.latitude);
                            // Using <= lets a later marker win a tie: if two users are both 0.0
                            // away from lastLatLng, the second one stays as nearest.
                            if (distance <= minDistance) {
                                nearestMarker = marker;
                                minDistance = distance;
                            }
                        }
                    }
                    // Show the nearest user's info bubble
                    if (fragment.selectedStatus == null) {
                        // nearestMarker is set by this point because the loop ran at least once
                        // with selectedStatus still null, and any finite distance is <=
                        // Double.MAX_VALUE.
                        LatLng pos = nearestMarker.getPosition();
                        // Setting selectedStatus stops later responses from changing the selection
                        // and gives LayoutChangeListener a position to return to.
                        fragment.selectedStatus = MapStatusUpdateFactory.newLatLng(pos);
                        fragment.infoView.setVisibility(View.VISIBLE);
                        ProfileInfo user = (ProfileInfo) nearestMarker.getExtraInfo().get("user");
                        // Save tag
                        fragment.infoParams.userId = user.getAccount();
                        fragment.infoView.setTag(fragment.infoParams);
                        // Set the cached picture path
                        String filePath = StringUtils.buildCachePath(user.getPicPath());
                        fragment.infoView.setUrl(filePath);
                        // Set avatar thumbnail
                        String avatarUrl = StringUtils.buildThumbUrl("http://img.example:80/", user.getAvatar());
                        fragment.avatarView.setTag(avatarUrl);
                        fragment.imageLoader.display(fragment.avatarView, avatarUrl);

                        // fetch current information.
                        ImManager.getInstance().getContact(fragment.infoParams.userId, true);

                        // Set the map layout;
                        fragment.layoutBuilder.height(fragment.infoHeight);
                        // Width and height both use infoHeight, so the bubble is laid out square.
                        // mapMode pins it to the marker's map position rather than to a screen
                        // position.
                        fragment.layoutBuilder.width(fragment.infoHeight);
                        fragment.layoutBuilder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
                        fragment.layoutBuilder.position(nearestMarker.getPosition());
                        MapViewLayoutParams layoutParams = fragment.layoutBuilder.build();
                        fragment.mapView.addView(fragment.bubbleView, layoutParams);

                        // Move the map to the selected marker.
                        fragment.baiduMap.animateMapStatus(fragment.selectedStatus);
                    }
                }
            }
            fragment.loading = false;
        } catch (Exception e) {
            // A parse failure, or any exception while markers are built, also clears loading.
            // Markers removed before the failure stay removed.
            fragment.loading = false;
            e.printStackTrace();
        }
    }

}
