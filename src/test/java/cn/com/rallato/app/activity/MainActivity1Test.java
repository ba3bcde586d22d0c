/*
 * Checks the press-to-record flow on the bare recording screen. After a fake 640 by 480 surface is
 * reported, the test presses the camera view and feeds 7500 ms of camera frames, which must put
 * the press into the SUCCESS state. Dragging below the view's bottom edge and releasing must then
 * start the preview screen. The started intent has to carry a one-segment session whose total
 * length matches the written clip to within three tenths of a second.
 */
package cn.com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.com.rallato.Device;
import cn.com.rallato.MainLooper;
import cn.com.rallato.Media;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ui.view.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The press-to-record screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivity1Test {

    /**
     * Dispatches one event at x = 100 and the given y, recycles it, and then drains the main
     * looper so the activity reacts before the next step.
     */
    private static void touch(CameraView view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPressPastTheSuccessMarkDraggedDownOpensThePreview() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        MainActivity1 activity = controller.get();
        CameraView view = activity.cameraView;
        // Robolectric brings up no real surface, so the test calls every registered holder
        // callback with the size a device would report; recording depends on this having happened.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(view.getHolder(), 0, 640, 480);
        }

        touch(view, MotionEvent.ACTION_DOWN, 100);
        // The frames go to the view's private camera field, read by reflection.
        Device.feedFrames(ReflectionHelpers.<Camera>getField(view, "camera"), 7500);
        assertEquals(MainActivity1PressState.SUCCESS, activity.pressState);
        // A y of 200 past the view's height puts the finger below the view, which is the downward
        // drag that chooses the preview.
        touch(view, MotionEvent.ACTION_MOVE, 200 + view.getHeight());
        touch(view, MotionEvent.ACTION_UP, 200 + view.getHeight());

        MainLooper.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        RecordSession session = (RecordSession) preview.getSerializableExtra("box");
        assertEquals(1, session.getSegments().size());
        // Duration in ms divided by 100 gives tenths, compared with the clip's tenths using a
        // delta of 3; for example, 7480 ms becomes 74.8 and passes against any clip between 71.8
        // and 77.8.
        assertEquals(Media.tenths(preview.getStringExtra("path")), session.getTotalDuration() / 100, 3);
        // Runs the lifecycle to its end so the activity's teardown happens inside this test.
        controller.pause().stop().destroy();
    }
}
