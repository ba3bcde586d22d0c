/*
 * Resumes a Weibo share once BitmapUtils has finished the thumbnail load that
 * ShareActivity.onClick started.
 */
package cn.com.rallato.ii.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.com.rallato.app.R;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

class WeiboThumbCallback extends BitmapLoadCallBack {
    final ShareActivity activity;
    WeiboThumbCallback(ShareActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        // On success it uses the SDK when it sees the app, otherwise the chooser for the detected
        // client followed by finish. When neither is available, nothing is sent.
        if (activity.weiboApi.isWeiboAppInstalled()) {
            activity.shareMultiMessageToWeibo(bitmap);
        } else if (activity.hasWeiboClient) {
            activity.shareToPackage("com.sina.weibog3");
            activity.finish();
        }
    }

    @Override
    public void onLoadFailed(View view, String uri, Drawable drawable) {
        // A failed load always takes the SDK path, with the app icon as the image.
        activity.shareMultiMessageToWeibo(BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.icon));
    }

}
