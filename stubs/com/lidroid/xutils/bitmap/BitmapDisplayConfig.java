// Stand-in for xUtils' BitmapDisplayConfig (xUtils is not served by any registry): the images
// shown while loading and after a failure, and the pixel format of decoded bitmaps.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {

    public Drawable loadingDrawable;
    public Drawable loadFailedDrawable;
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}
