/*
 * Resumes a WeChat chat share once BitmapUtils has loaded the thumbnail that ShareActivity.onClick
 * requested. A failed load shares with the app icon instead.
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

class WxSessionThumbCallback extends BitmapLoadCallBack {
    final ShareActivity activity;

    WxSessionThumbCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        // shareWebpageToSession recycles this bitmap while encoding it and then finishes the
        // activity.
        activity.shareWebpageToSession(bitmap);
    }

    @Override
    public void onLoadFailed(View view, String uri, Drawable drawable) {
        activity.shareWebpageToSession(BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.icon));
    }
}
