/*
 * Receives the results of the picture downloads NearbyResponseHandler starts for uncached
 * pictures, each download tagged with its marker. On success the saved file becomes a circular
 * thumbnail that replaces the marker's icon. Start, progress, cancel and failure do nothing, so
 * after a failed download the marker keeps the icon it was created with.
 */
package cn.com.rallato.app.fragment;

import android.graphics.Bitmap;

import cn.com.rallato.ii.download.DownloadCallback;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.util.BitmapDecoder;
import cn.com.rallato.ii.util.CircleBitmapHelper;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;

class MarkerIconDownloadListener implements DownloadCallback {

    private final MapFragment fragment;

    MarkerIconDownloadListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(DownloadInfo downloadInfo) {
    }

    @Override
    public void onLoading(long total, long current, DownloadInfo downloadInfo) {
    }

    @Override
    public void onSuccess(DownloadInfo downloadInfo) {
        Object tag = downloadInfo.getTag();
        // A download with no tag, or tagged with anything other than a Marker, is ignored.
        if (tag != null && tag instanceof Marker) {
            Marker marker = (Marker) tag;
            File file = new File(downloadInfo.getFileSavePath());
            if (file.exists()) {
                Bitmap bitmap = BitmapDecoder.createVideoThumbnail(file.getAbsolutePath(), 240, 240);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(CircleBitmapHelper.makeCircleBitmap(
                        fragment.getActivity(), bitmap)));
            }
        }

    }

    @Override
    public void onCancelled(DownloadInfo downloadInfo) {

    }

    @Override
    public void onFailure(HttpException paramException, String paramString, DownloadInfo downloadInfo) {

    }

}
