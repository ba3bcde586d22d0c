// Stand-in for the Baidu map SDK's factory of marker images. A descriptor keeps the pixels the
// bitmap has when it is made, so a bitmap drawn again for the next marker leaves this one as it was.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
