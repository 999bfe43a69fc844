package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command: runs the app under Robolectric against the stand-in server, as a device
 * starts it, and leaves a PNG of each screen it shows in target/screens/NN-ActivityName.png.
 *
 * <pre>
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false            # launcher activity
 * mvn -B test -Dtest=StartApp -Droute=market -Dsurefire.failIfNoSpecifiedTests=false   # a deep link
 * mvn -B test -Dtest=StartApp -Dactivity=com.dravadex.pro.ui.main.MainTabActivity ... # an activity
 * </pre>
 *
 * Without options it starts the manifest's MAIN/LAUNCHER activity; -Droute=NAME opens
 * DeepLinkDispatcherActivity with a VIEW intent for dravadex://app/NAME; -Dactivity=FQCN starts
 * that activity. Each activity that a shown one starts is followed in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String DEEP_LINK_ACTIVITY = "com.dravadex.pro.ui.main.DeepLinkDispatcherActivity";
    /** How long each screen runs (app time, in step with real time) before its picture. */
    private static final long SCREEN_MS = 4000;
    private static final int MAX_SCREENS = 12;

    private final File dir = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Frames (and so animations) move only with run()'s app time: otherwise idling through a
        // running animation skips the clock past it, and a screen that animates before it moves on
        // (the splash's logo spin) would be gone before its picture.
        ShadowChoreographer.setPaused(true);
        dir.mkdirs();
        File[] old = dir.listFiles((d, name) -> name.endsWith(".png"));
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }

        Intent intent = firstIntent(app);
        for (int screens = 0; intent != null && screens < MAX_SCREENS; screens++) {
            show(app, intent);
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("StartApp: " + shots + " screen(s) in " + dir.getAbsolutePath());
    }

    private Intent firstIntent(Application app) {
        String activity = System.getProperty("activity", "");
        String route = System.getProperty("route", "");
        if (!activity.isEmpty()) {
            return new Intent().setClassName(app, activity);
        }
        if (!route.isEmpty()) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("dravadex://app/" + route)).setClassName(app, DEEP_LINK_ACTIVITY);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new AssertionError("The manifest declares no MAIN/LAUNCHER activity");
        }
        return launcher.setComponent(new ComponentName(app, found.get(0).activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Builds the activity, lets it run until it starts another one or its time is up, then draws
     * it. An activity that finishes while being created was never shown and gets no picture.
     */
    @SuppressWarnings("unchecked")
    private void show(Application app, Intent intent) throws Exception {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("StartApp: leaves the app with " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        run(100);
        if (activity.isFinishing()) {
            return;
        }
        for (long t = 100; t < SCREEN_MS && shadowOf(app).peekNextStartedActivity() == null; t += 100) {
            run(100);
        }
        picture(activity);
    }

    /** Lets the main looper run for ms of app time, while real time passes for the network. */
    private static void run(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void picture(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: " + file.getPath());
    }
}
