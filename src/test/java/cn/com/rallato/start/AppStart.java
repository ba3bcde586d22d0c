/*
 * Drives the app's startup inside a Robolectric host. It starts the backend, creates the services
 * the Application queued, and builds the activity named by the package manager's launch intent. It
 * then pumps the main looper for about two seconds, creating newly requested services on each
 * pass. If the launcher started another activity, that one counts as the screen: its decor view is
 * drawn into a PNG, and printTexts walks its view tree.
 */
package cn.com.rallato.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.rallato.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its Robolectric host: the backend stand-in, the manifest's Application, the
 * services it starts and the manifest's launcher activity; saves target/start.png and prints the texts on screen.
 * Run with the README's start command; the test run leaves it out (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Backend.start creates the local servers only on its first call in the process; later
        // calls return the same instance.
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        startServices(app);
        // A null launch intent means no manifest activity has the launcher filter, so the run ends
        // after the services, with no screenshot.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("No launcher activity in the manifest yet.");
            return;
        }
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its window
        // exists before the looper is pumped.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Twenty passes of idle plus a 100 ms sleep give background threads about two seconds of
        // real time to post back; services requested meanwhile are created on each pass.
        for (int i = 0; i < 20; i++) {
            startServices(app);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Activity shown = activity;
        // Only the first activity the launcher started is built; for example, a splash that opens
        // a home screen yields the home screen. An intent without a component keeps the launcher
        // as the screen.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> nextType =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(nextType, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Activity on screen: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height, which a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the write fails if no
        // target folder exists there.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        printTexts(root);
    }

    /** Creates each service the app asked to start, as the host would. */
    private static void startServices(Application app) throws Exception {
        Intent intent;
        // getNextStartedService removes each intent it returns, so each startService call creates
        // one service; a service that starts another is caught by the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Every service gets flags 0 and start id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            System.out.println("Service started: " + type.getName());
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE prunes its whole subtree, so texts inside a hidden container
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
