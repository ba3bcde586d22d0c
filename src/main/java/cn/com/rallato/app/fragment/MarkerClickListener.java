/*
 * Selects the clicked marker and stores its position as selectedStatus, which LayoutChangeListener
 * later animates back to. It points infoView and avatarView at the marker's user, opens the info
 * bubble over the marker and asks ImManager for that contact.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.util.StringUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.app.proto.messages.ProfileInfo;

class MarkerClickListener implements BaiduMap.OnMarkerClickListener {

    private final MapFragment fragment;

    MarkerClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng pos = marker.getPosition();
        fragment.selectedStatus = MapStatusUpdateFactory.newLatLng(pos);
        // The marker must carry a ProfileInfo under "user", which NearbyResponseHandler attaches
        // to every marker it adds.
        ProfileInfo user = (ProfileInfo) marker.getExtraInfo().get("user");
        fragment.infoParams.userId = user.getAccount();
        fragment.infoView.setTag(fragment.infoParams);
        String cacheFile = StringUtils.buildCachePath(user.getPicPath());
        fragment.infoView.setUrl(cacheFile);
        String avatarUrl = StringUtils.buildThumbUrl("http://img.example:80/", user.getAvatar());
        fragment.avatarView.setTag(avatarUrl);
        fragment.imageLoader.display(fragment.avatarView, avatarUrl);
        fragment.showInfoBubble(fragment.infoHeight, marker.getPosition(), cacheFile);
        ImManager.getInstance().getContact(fragment.infoParams.userId, true);
        // Returning true tells the map the click was handled.
        return true;
    }

}
