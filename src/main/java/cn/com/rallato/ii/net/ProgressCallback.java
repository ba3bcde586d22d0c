/*
 * A Callback that also receives loaded and total counts while work proceeds.
 */
package cn.com.rallato.ii.net;

/**
 * 有进度信息的回调
 */
public abstract class ProgressCallback extends Callback {
    public abstract void onProgress(int loaded, int total);
}
