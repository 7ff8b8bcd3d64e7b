/*
 * Checks that the package's launch intent names LoginController, launches that screen with it as
 * the system would, prints the screen's texts and checks for the login and guest buttons. Native
 * graphics mode lets the screen draw real pixels into the saved PNG.
 */
package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the manifest's launcher screen, prints its texts and writes target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends GameScreens {

    @Test
    public void launchingTheAppShowsTheLoginScreen() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginController.class.getName(), launcher.getComponent().getClassName());

        LoginController login = launch(LoginController.class, launcher);
        View screen = login.getWindow().getDecorView();
        String texts = texts(screen);
        System.out.println(texts);
        assertTrue(texts.contains("Login"));
        assertTrue(texts.contains("Play as Guest"));
        screenshot(screen, "target/start.png");
    }

    /**
     * Draws the laid-out view into a bitmap of its own size and writes it as PNG, which ignores
     * the quality of 100; the path is relative to the working directory and its folder must exist.
     */
    private static void screenshot(View screen, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
