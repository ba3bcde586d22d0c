/*
 * Accepts progress reports as a ProgressCallback and discards every one, since onProgress has no
 * body.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.callback.ProgressCallback;

// 进度回调，不做处理
class TransferProgressListener implements ProgressCallback {
    final MainActivity activity;

    TransferProgressListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(long percent, long total, String url) {
    }
}
