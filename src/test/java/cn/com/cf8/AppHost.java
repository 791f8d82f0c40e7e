package cn.com.cf8;

import android.app.Activity;

import cn.com.cf8.school.InitializeActivity;
import cn.com.cf8.school.MainActivity;
import cn.com.cf8.school.SplashActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the host's part: starts the app from its launcher as a user would, with the stand-in content server,
 * and shows the screen it reaches (its texts, and target/start/screen.png). Not a test: run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    @Test
    public void start() throws Exception {
        AppRun.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.settle(3500); // the splash counts down 3 s
        AppRun.grantAtPrompt(AppRun.open(InitializeActivity.class)); // the user grants the permissions
        Activity screen = AppRun.open(MainActivity.class).get();
        AppRun.settle(4000); // banner, articles and ads come from the server
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppRun.texts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File("target/start/screen.png");
        AppRun.png(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
