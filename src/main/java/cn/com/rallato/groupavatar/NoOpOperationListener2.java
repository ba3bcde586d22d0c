/*
 * A second progress callback whose onProgress discards every report; its ImManager field goes
 * unused here.
 */
package cn.com.rallato.groupavatar;

import cn.com.rallato.ii.callback.ProgressCallback;

class NoOpOperationListener2 implements ProgressCallback {
    final ImManager manager;

    NoOpOperationListener2(ImManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(long cur, long total, String fpath) {
    }
}
