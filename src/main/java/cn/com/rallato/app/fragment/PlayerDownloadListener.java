/*
 * Reacts to download callbacks only for the player fragment's current download, matched with
 * equals. Progress updates fill the progress bar, and a failure hides the bar and shows a short
 * toast. On success, the saved file path becomes the current path and is loaded into the video
 * view; the cover image and bar are hidden and save and share are enabled. Start and cancel check
 * for a match but do nothing.
 */
package cn.com.rallato.app.fragment;

import android.view.View;
import android.widget.Toast;

import cn.com.rallato.ii.download.DownloadCallback;
import cn.com.rallato.ii.download.DownloadInfo;

import com.lidroid.xutils.exception.HttpException;

class PlayerDownloadListener implements DownloadCallback {
    final PlayerFragment fragment;

    PlayerDownloadListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(DownloadInfo item) {
        if (item.equals(this.fragment.currentDownload)) {

        }
    }

    @Override
    public void onCancelled(DownloadInfo item) {
        if (item.equals(this.fragment.currentDownload)) {

        }
    }

    @Override
    public void onFailure(HttpException error, String msg, DownloadInfo item) {
        // Unlike the other callbacks, this one calls equals on currentDownload, so currentDownload
        // must be non-null when a failure arrives.
        if (this.fragment.currentDownload.equals(item)) {
            fragment.downloadProgress.setVisibility(View.GONE);
            Toast.makeText(this.fragment.getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoading(long total, long current, DownloadInfo item) {
        if (item.equals(this.fragment.currentDownload)) {
            fragment.downloadProgress.setMax((int) total);
            fragment.downloadProgress.setProgress((int) current);
        }
    }

    @Override
    public void onSuccess(DownloadInfo item) {
        if (item.equals(this.fragment.currentDownload)) {
            fragment.currentPath = this.fragment.currentDownload.getFileSavePath();
            fragment.videoView.setVideoPath(fragment.currentPath);
            fragment.coverImage.setVisibility(View.GONE);
            fragment.downloadProgress.setVisibility(View.GONE);
            fragment.saveButton.setEnabled(true);
            fragment.shareButton.setEnabled(true);
        }
    }
}
