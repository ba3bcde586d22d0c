/*
 * Finishes a press-to-record session on the activity's executor after the finger lifts. It pauses
 * recording and flushes a pending refresh as a ChainedOptions event. It then acts on the release
 * point: inside the press bounds it dispatches the view's tag click, and more than 90 below the
 * centre it selects the view's GeoItem. The session is finished last.
 */
package cn.com.rallato.app.activity;

import android.graphics.Rect;
import android.view.View;

import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.ii.parcel.ChainedOptions;

// 松手后结束录制并处理结果
class TouchUpRunnable implements Runnable {
    final MainActivity activity;
    final int midY;
    final int x;
    final int y;
    final Rect bounds;
    final View target;

    public TouchUpRunnable(MainActivity activity, View view, Rect bounds, int x, int y) {
        this.activity = activity;
        this.bounds = bounds;
        this.x = x;
        this.y = y;
        this.midY = bounds.centerY();
        this.target = view;
    }

    @Override
    public void run() {
        activity.pauseRecording();
        if (activity.pendingRefresh) {
            activity.pendingRefresh = false;
            activity.eventBus.post(new ChainedOptions(null));
        }
        if (bounds.contains(x, y)) {
            activity.dispatchTagClick(target);
        } else if (y - midY > 90) {
            GeoItem tag = (GeoItem) target.getTag();
            activity.handleItemSelected(tag);
        }
        activity.recorder.finishSession();
    }
}
