/*
 * Launches the app under Robolectric the way a launcher would, prints what its first screen shows
 * and saves a picture of it. The process lifecycle is started through FreshStart before the
 * activity exists. The MAIN/LAUNCHER intent is resolved within the app's own package, and the
 * activity it names is built and brought up. The decor view is printed before it is measured and
 * drawn at a fixed 480x800 size into a PNG.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command, not a test: starts the app under Robolectric through the launcher intent (with
 * the manifest's Application), prints the first screen's visible texts and enabled buttons and saves
 * a PNG of it to the file named by -Dstart.png (default target/start.png).
 * Run: mvn -B -q test -Dtest=StartApp -Dstart.png=target/start.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The Application that Robolectric created from the manifest; its class name is printed to
        // show which one ran.
        Context context = RuntimeEnvironment.getApplication();
        // Called before any activity is built, so what it starts is already running when the
        // launcher activity is created.
        FreshStart.startProcessLifecycle(context);
        System.out.println("Application: " + context.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Flags 0 ask for the best match for MAIN/LAUNCHER within this package; null means the
        // manifest declares none, and the run stops with an AssertionError.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        if (launcher == null) {
            throw new AssertionError("No MAIN/LAUNCHER activity in the manifest");
        }
        // Making the intent explicit ties it to exactly the resolved activity, and the built
        // activity receives it as its starting intent.
        launch.setClassName(context, launcher.activityInfo.name);
        System.out.println("Launcher: " + launcher.activityInfo.name);
        // This unchecked cast is why the method suppresses warnings; Class.forName throws if the
        // manifest names a class that is not on the classpath.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup drives the activity through create, start, resume and visible; idleMainLooper then
        // runs the messages it posted meanwhile, so the printed screen includes their effects.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen:");
        print(root);

        int width = 480, height = 800;
        // EXACTLY specs force the root to 480x800 whatever its layout params ask for, and layout
        // places it at the origin; a root left unmeasured can have zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }

    /**
     * Walks the tree depth first in child order and skips any view whose isShown is false,
     * together with its whole subtree. Button is tested before TextView because Button is a
     * subclass of TextView, and TextViews with empty text print nothing.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("  [button" + (view.isEnabled() ? "" : ", disabled") + "] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
