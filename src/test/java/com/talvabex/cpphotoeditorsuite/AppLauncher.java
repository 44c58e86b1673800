package com.talvabex.cpphotoeditorsuite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.talvabex.cpphotoeditorsuite.core.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.server.StandInApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -B test -Dtest=AppLauncher): Robolectric is the app's host here. It does
 * the host's part only: starts the server stand-in, launches the launcher intent, lets the splash
 * hand over to the main screen, and writes a PNG of each screen it shows into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StandInApiServer.start(Uri.parse(Constants.API_BASE_URL).getPort());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity splash = start(launch);
        shot(splash, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        shot(splash, "launcher_ad");
        // The launcher ad's countdown runs out and the splash hands over to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        Activity home = start(shadowOf(splash).getNextStartedActivity());
        shot(home, "home");
        System.out.println("Launched " + splash.getClass().getSimpleName() + " -> "
                + home.getClass().getSimpleName() + "; screens in target/screens/");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return activity;
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
