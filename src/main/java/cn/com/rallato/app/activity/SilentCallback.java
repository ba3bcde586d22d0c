package cn.com.rallato.app.activity;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Ignores both events: onBitmapCaptured always returns false and saved files are not acted on.
 */
class SilentCallback implements RecordListener {
    final MainActivity1 activity;

    SilentCallback(MainActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onBitmapCaptured(Bitmap bitmap) {
        return false;
    }

    @Override
    public void onFileSaved(File file) {

    }
}
