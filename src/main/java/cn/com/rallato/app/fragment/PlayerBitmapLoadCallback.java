/*
 * Mirrors an xUtils bitmap load in the player fragment's UI. Each load callback casts its
 * container to ImageView and hands it to the matching public show method. Pre-load shows the
 * download progress bar, and loading updates the bar's max and progress. Completion sets the
 * bitmap, hides the bar and enables save and share; failure lets the default callback handle the
 * view, then hides the bar.
 */
package cn.com.rallato.app.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class PlayerBitmapLoadCallback extends DefaultBitmapLoadCallBack {
    final PlayerFragment fragment;

    public PlayerBitmapLoadCallback(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        // All four callbacks make this cast, so the container must be an ImageView or a
        // ClassCastException is thrown.
        showLoadedImage((ImageView) container, uri, bitmap, config, from);
    }

    @Override
    public void onLoadFailed(View container, String uri, Drawable drawable) {
        showLoadFailed((ImageView) container, uri, drawable);
    }

    @Override
    public void onLoading(View container, String uri, BitmapDisplayConfig config, long total, long current) {
        showLoadingProgress((ImageView) container, uri, config, total, current);
    }

    @Override
    public void onPreLoad(View container, String uri, BitmapDisplayConfig config) {
        showPreLoad((ImageView) container, uri, config);
    }

    public void showLoadedImage(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        imageView.setImageBitmap(bitmap);
        fragment.downloadProgress.setVisibility(View.GONE);
        // Save and share are enabled only once an image is on screen.
        fragment.saveButton.setEnabled(true);
        fragment.shareButton.setEnabled(true);
    }

    public void showLoadFailed(ImageView imageView, String uri, Drawable drawable) {
        // On failure the bar is hidden, but save and share stay as they were.
        super.onLoadFailed(imageView, uri, drawable);
        fragment.downloadProgress.setVisibility(View.GONE);
    }

    public void showPreLoad(ImageView imageView, String uri, BitmapDisplayConfig config) {
        super.onPreLoad(imageView, uri, config);
        fragment.downloadProgress.setVisibility(View.VISIBLE);
    }

    public void showLoadingProgress(ImageView imageView, String uri, BitmapDisplayConfig config, long total, long current) {
        // The long byte counts are narrowed to int for the bar, which shows current as a fraction
        // of total.
        fragment.downloadProgress.setMax((int) total);
        fragment.downloadProgress.setProgress((int) current);
    }

}
