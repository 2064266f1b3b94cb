/*
 * Launches the app through the launcher entry in its manifest on a 360 by 640 dp xhdpi screen. It
 * then checks the application class and the storage permission request, and that each button opens
 * its screen. Native graphics mode makes drawing the decor view produce real pixels, which are
 * saved as target/launcher.png before the buttons are clicked.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 1: the app starts from its manifest's launcher, which opens both grids. Also the README's
 * start command: it writes the launcher screen to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherOpensRecentAndSavedStatuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The package manager finds the launcher in the manifest, so the test follows whichever
        // activity declares it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.idle();
        // Only the last permission request is checked, and it must ask for exactly this one
        // permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: at 2 px per dp, a full 360 by 640 dp
        // window gives 720 by 1280 px.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and opening the stream fails if there is
        // no target folder there.
        try (FileOutputStream out = new FileOutputStream(new File("target", "launcher.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.btnRecent).performClick();
        // Each click starts one activity, and nextStarted takes them in order, so the second check
        // sees the Saved screen.
        assertEquals(RecentGrideViewActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.btnSaved).performClick();
        assertEquals(SavedGrideViewActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
