/*
 * The host's part of a start: Robolectric stands in for the Android device. It creates ApplicationEx and the
 * manifest's launcher activity (Startup), starts each activity that the app starts, as a device would, and
 * prints the visible text of the screen the app reaches; a PNG of that screen is written to
 * target/screen.png. The backend stand-in (stubs/server) runs beside it, and the app's service URL
 * settings point at it. Run: bash start.sh
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotia.activator.client.android.MZConfig;
import com.ralrotia.activator.client.android.Startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import server.ActivatorServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Starts the backend stand-in and points the app's settings at it. */
    public static ActivatorServer startServer(File data, File store, int port, int ftpPort) throws Exception {
        ActivatorServer server = new ActivatorServer(data, store,
                System.getProperty("blob", "http://127.0.0.1:10000/devstoreaccount1"), "ftpuser", "ftppassword");
        server.start(port, ftpPort);
        MZConfig.getInstance().saveSetting("serviceUrl", server.baseUrl());
        MZConfig.getInstance().saveSetting("uploadServiceUrl", server.baseUrl());
        return server;
    }

    /** Runs the main looper and the app's threads until the screen on top stays the same for a while. */
    public static Activity runUntilSettled(Activity top, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Activity next = startedBy(top);
            if (next != null) {
                top = next;
                end = System.currentTimeMillis() + millis;
            }
            Thread.sleep(50);
        }
        return top;
    }

    /** The activity that top asked the device to start, created and shown; null when none. */
    public static Activity startedBy(Activity top) {
        ShadowActivity shadow = Shadows.shadowOf(top);
        Intent intent = shadow.peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            if (intent != null) {
                shadow.getNextStartedActivity();
            }
            return null;
        }
        shadow.getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static String visibleText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            text.append('[').append(((TextView) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    public static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        ActivatorServer server = startServer(new File("stubs/server/data"), new File("target/server-store"),
                Integer.getInteger("port", 0), Integer.getInteger("ftpPort", -1));
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity top = Robolectric.buildActivity(Startup.class).setup().get();
            top = runUntilSettled(top, 3000);
            System.out.println("== " + top.getClass().getSimpleName() + " ==");
            System.out.print(visibleText(top.getWindow().getDecorView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.print(visibleText(dialog.getWindow().getDecorView()));
            }
            writePng(top, new File("target/screen.png"));
            System.out.println("(screen written to target/screen.png)");
        } finally {
            server.stop();
        }
    }
}
