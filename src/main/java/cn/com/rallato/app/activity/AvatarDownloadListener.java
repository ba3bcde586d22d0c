/*
 * Reacts to download events for the avatar file, but only when the event's DownloadInfo equals the
 * activity's current downloadInfo, so events for any other download are ignored. On success it
 * plays the saved file in avatarView. On cancel or failure it stops the menu animation, and a
 * failure also shows a short toast. Start, progress and removal events are ignored.
 */
package cn.com.rallato.app.activity;

import android.widget.Toast;

import cn.com.rallato.ii.download.DownloadCallback;
import cn.com.rallato.ii.download.DownloadInfo;

import com.lidroid.xutils.exception.HttpException;

// 下载头像回调Listener
class AvatarDownloadListener implements DownloadCallback {
    final MainActivity activity;

    AvatarDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(DownloadInfo info) {
    }

    @Override
    public void onLoading(long total, long current, DownloadInfo info) {
    }

    @Override
    public void onCancelled(DownloadInfo info) {
        if (activity.downloadInfo.equals(info)) {
            activity.stopMenuAnimation();
        }
    }

    @Override
    public void onFailure(HttpException exception, String msg, DownloadInfo info) {
        if (activity.downloadInfo.equals(info)) {
            activity.stopMenuAnimation();
            Toast.makeText(activity, "下载头像失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(DownloadInfo info) {
        if (info.equals(activity.downloadInfo)) {
            String path = activity.downloadInfo.getFileSavePath();
            // The local save path becomes the view's source before play starts, and the menu
            // animation stops only after that.
            activity.avatarView.setUrl(path);
            activity.avatarView.play();
            activity.stopMenuAnimation();
        }
    }

    public void onRemoved(DownloadInfo info) {
    }
}
