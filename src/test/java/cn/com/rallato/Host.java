/*
 * Plays the system's part for started services and running tasks. startService pulls queued start
 * intents off the application's shadow until one names the given class, then builds, creates and
 * starts that service with the intent. topTask replaces the ActivityManager's task list with one
 * task whose top activity belongs to this app or to another package.
 */
package cn.com.rallato;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.robolectric.Robolectric;

/** What the device does for the app under Robolectric: starts the services it asks for, reports the top task. */
public final class Host {

    /** Creates and starts the service of this type that the app last asked for, as the system would. */
    public static <T extends Service> T startService(Application app, Class<T> type) {
        Intent started;
        do {
            // Intents for other services are consumed and lost. The app must already have asked
            // for this type; otherwise the queue runs out and started becomes null.
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(type.getName()));
        // Flags 0 and start id 1 deliver the intent as a first start.
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    /** The task on top of the screen: this app's, or another app's. */
    public static void topTask(Application app, boolean ours) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(ours ? app.getPackageName() : "com.other", "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
