package branelia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import branelia.activity.pdf.PdfContractActivity;
import branelia.activity.pdf.PdfIntroActivity;
import branelia.shared.persistent.Config;

/**
 * Host for the program's start (not a test; surefire's default includes skip it):
 *   mvn -B test -Dtest=StartProgram -Dfarm=iserver@127.0.0.1:PORT [-Dsymbol=SYM]
 * Starts the manifest's MAIN/LAUNCHER intent and, like a phone, opens each activity the app
 * starts; accepts the terms like a user would. Prints each screen's texts and saves each screen
 * as target/start-N-Screen.png (the last one is the screen the start ends on).
 * With a symbol it goes on from the lab's contract screen: closes the intro the app opens on first
 * start, types the symbol, and prints the expiries the app loads for it (or the message it shows).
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
        ActivityController<? extends Activity> controller = null;
        ActivityController<? extends Activity> contract = null;
        int screens = 0;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (activity != null && !activity.isFinishing()) {
                // the screen underneath stays, paused, as on a phone
                controller.pause();
            }
            controller = Robolectric.buildActivity(cls, intent).setup();
            activity = controller.get();
            // 3 s, on the clock and in real time: the app's threads (images, server replies) bring what they bring
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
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
            if (activity instanceof PdfContractActivity) {
                contract = controller;
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        String symbol = System.getProperty("symbol");
        if (contract != null && symbol != null && !symbol.isEmpty()) {
            if (activity instanceof PdfIntroActivity) {
                System.out.println("  -> close the intro");
                activity.findViewById(R.id.pdf_intro_close).performClick();
                controller.pause();
                contract.resume();
                shadowOf(getMainLooper()).idle();
            }
            PdfContractActivity screen = (PdfContractActivity) contract.get();
            queryExpiries(screen, symbol, new File("target/start-" + (++screens) + "-" + screen.getClass().getSimpleName() + ".png"));
        }
    }

    /** types the symbol and presses Next, as a user does before any expiry is loaded; the app logs in by itself */
    private static void queryExpiries(PdfContractActivity contract, String symbol, File png) throws Exception {
        System.out.println("  -> type \"" + symbol + "\", press Next");
        ((EditText) contract.findViewById(R.id.symbol_edit)).setText(symbol);
        contract.findViewById(R.id.next_btn).performClick();
        Spinner expiries = contract.findViewById(R.id.expiry_spinner);
        long end = System.currentTimeMillis() + 30000;
        Dialog message = null;
        while (expiries.getCount() == 0 && message == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && !(latest instanceof ProgressDialog)) {
                message = latest;
            }
        }
        print(contract.getClass().getSimpleName(), contract.getWindow().getDecorView());
        if (message != null) {
            print("  dialog", message.getWindow().getDecorView());
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < expiries.getCount(); i++) {
            shown.append(i > 0 ? ", " : "").append(((TextView) expiries.getAdapter().getDropDownView(i, null, expiries)).getText());
        }
        System.out.println("  expiries of " + symbol + ": " + (expiries.getCount() > 0 ? shown : "none"));
        save(contract.getWindow().getDecorView(), png);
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
