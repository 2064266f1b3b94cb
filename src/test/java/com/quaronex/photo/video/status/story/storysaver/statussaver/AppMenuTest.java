/*
 * Parameterized over every status source. For each one, the recent and saved grids are opened,
 * each of their two tabs is selected in turn, and the rate and share menu items are clicked. The
 * started intents must point at the app's store page.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedGrideViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Job 12 for each source: Rate app and Share this app from every tab's menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AppMenuTest {
    private final String type;

    /**
     * Takes the six columns of each SOURCES row so the runner can pass it whole; only the type is
     * kept.
     */
    public AppMenuTest(int drawerItem, String type, String statusFolder, String saveFolder,
                       String recentPackage, String savedPackage) {
        this.type = type;
    }

    /**
     * Names each run by the second column, the source type.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> sources() {
        return Arrays.asList(SOURCES);
    }

    @Test
    public void everyTabRatesAndSharesTheApp() {
        // Both grids read these statics in onCreate, so they are set before the screens are built.
        RecentGrideViewActivity.selectedStatusType = type;
        SavedGrideViewActivity.selectedStatusType = type;
        Application app = RuntimeEnvironment.getApplication();
        String storePage = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        FragmentActivity[] screens = {
                Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get(),
                Robolectric.buildActivity(SavedGrideViewActivity.class).setup().get()};
        for (FragmentActivity screen : screens) {
            for (int position = 0; position < 2; position++) {
                // Selects the tab so the menu click below reaches that tab's handling.
                tab(screen, position);
                shadowOf(screen).clickMenuItem(R.id.action_rate_us);
                // rateApp adds FLAG_ACTIVITY_NEW_TASK, and the started intent is read from the
                // application's shadow.
                Intent rate = shadowOf(app).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, rate.getAction());
                assertEquals(storePage, rate.getDataString());

                shadowOf(screen).clickMenuItem(R.id.action_share_this_app);
                // chosen unwraps the chooser to reach the inner ACTION_SEND intent.
                Intent share = chosen(shadowOf(app).getNextStartedActivity());
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(storePage));
            }
        }
    }
}
