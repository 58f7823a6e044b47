/*
 * Runs the sample project against a StubServer on a free port, then prints each atom's name, type,
 * value and laid-out bounds and saves a PNG of the window. The server's port is patched into the
 * sample project.json text before install, so the project's server URLs and smartServerPort reach
 * this server.
 */
package com.CaldeDex.SmartMaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.Atom.AtomCore.Atom;
import com.bralador.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: installs sample/ as the device's project (its servers pointed at the
 * stand-in server started here), starts MainActivity, prints each atom and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartSample {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        String project = StartTest.sample("project.json").replace("127.0.0.1:8080", "127.0.0.1:" + server.getPort())
                .replace("\"smartServerPort\": 8080", "\"smartServerPort\": " + server.getPort());
        MainActivity activity = FormTestSupport.install(project, StartTest.sample("main.json"));
        // Twenty rounds of 100 ms looper time plus a 50 ms real sleep (about 1 s real, 2 s of
        // looper time) let the form's background network work post its results back to the main
        // thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        for (Atom atom : FormTestSupport.document(activity).getAtomByOrder()) {
            View v = atom.getAtomBase();
            System.out.printf("%-8s %-14s value=%-30s bounds=[%d,%d %dx%d]%n", atom.getVarName(), atom.getClass().getSimpleName(),
                    StringLib.toString(atom.getValue()), v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
        }
        View decor = activity.getWindow().getDecorView();
        // Native graphics mode and the 360x640dp qualifier give the decor view a real laid-out
        // size and real pixels, and the bitmap is sized to match it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/sample-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
