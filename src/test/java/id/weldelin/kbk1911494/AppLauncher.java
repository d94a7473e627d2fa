package id.weldelin.kbk1911494;

import android.app.Activity;
import id.weldelin.kbk1911494.main.Splash;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric (README: mvn -B test -Dtest=AppLauncher): the host's part only.
 * Builds and resumes Splash, runs the main looper, prints the screen that shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The backend must be started before Splash is built, because Splash begins its work while
        // it is set up.
        Screens.start();
        Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
        // Runs posted work so that the printed screen is the one left after Splash's start-up
        // callbacks.
        Screens.settle();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.print(Screens.texts(activity));
        System.out.println("== " + Screens.png(activity, activity.getClass().getSimpleName()));
    }
}
