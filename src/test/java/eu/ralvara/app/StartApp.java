/*
 * Runs the app once as a manual example rather than a check. System properties choose what starts
 * and whether to log in, and the result is printed as text and saved as a PNG. Nothing is
 * asserted, so it fails only when a step throws.
 */
package eu.ralvara.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zendazo.remoteupdate.UpdaterHost;

import eu.ralvara.app.activity.LoginActivity;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start example (README, "Start"): the app under Robolectric, its host here.
 * mvn -q test -Dtest=StartApp [-Dstart.user=1001]
 * It binds the proxy stand-in (AppHost), launches the launcher activity, logs in when start.user
 * is given, prints the texts shown and writes the screen to target/start-screen.png.
 * mvn -q test -Dtest=StartApp -Dstart.app=updater
 * starts the updater instead: its launcher activity after its settings and a check (UpdaterHost).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // Bound before either start, whichever app the property chooses.
        AppHost.bindStandIn();
        Activity shown = "updater".equals(System.getProperty("start.app")) ? UpdaterHost.start() : AppHost.startApp();
        String user = System.getProperty("start.user");
        // Login is tried only from the login screen; if the user is refused, login returns null
        // and the login screen is what gets printed and drawn.
        if (user != null && !user.isEmpty() && shown instanceof LoginActivity)
        {
            MainActivity main = AppHost.login((LoginActivity) shown, user);
            if (main != null)
            {
                shown = main;
            }
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("--- " + shown.getClass().getSimpleName() + " ---");
        System.out.print(AppHost.texts(root));

        // NATIVE graphics mode makes draw render real pixels; the size comes from the laid-out
        // decor view, and a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the process's working directory, and the target
        // directory must already exist for the stream to open.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screen: " + png.getAbsolutePath());
    }
}
