package branelia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import branelia.shared.persistent.Config;

/**
 * Host for the program's start (not a test; surefire's default includes skip it):
 *   mvn -B test -Dtest=StartProgram -Dfarm=iserver@127.0.0.1:PORT
 * Starts the manifest's MAIN/LAUNCHER intent and, like a phone, opens each activity the app
 * starts; accepts the terms like a user would. Prints each screen's texts and saves each screen
 * as target/start-N-Screen.png (the last one is the screen the start ends on).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String farm = System.getProperty("farm");
        if (farm != null && !farm.isEmpty()) {
            Config.INSTANCE.farm(farm);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        int screens = 0;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            String name = activity.getClass().getSimpleName();
            print(name, activity.getWindow().getDecorView());
            save(activity.getWindow().getDecorView(), new File("target/start-" + (++screens) + "-" + name + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print("  dialog", dialog.getWindow().getDecorView());
                View accept = dialog.findViewById(R.id.positive_button);
                System.out.println("  -> press \"" + ((TextView) accept).getText() + "\"");
                accept.performClick();
                shadowOf(getMainLooper()).idle();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(String title, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + title + "]" + texts);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n    ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
