/*
 * Robolectric tests for ads and the stored counters. A shadow records every banner asked to load,
 * a helper opens all six screens on one WhatsApp image and video, and the tests check that each
 * screen requests its banners and that failed loads stop retrying. They also check that clickCount
 * and backPressCount move as each screen's threshold requires. The statics selectedStatusType and
 * the AppUtils counters are shared across screens, so each test sets them first.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedVideoPlayer;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.VideoPlayer;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 13: banners on every screen, and the stored counters that throttle interstitials. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Records which banners were asked to load. */
    @Implements(AdView.class)
    public static class RecordingAdView extends ShadowViewGroup {
        /**
         * Static, so it collects banners across all screens of a test;
         * everyScreenRequestsItsBanners clears it first.
         */
        static final Set<AdView> requested = new HashSet<>();
        @RealObject
        AdView adView;

        @Implementation
        protected void loadAd(AdRequest request) {
            // Replaces the real load, so no network request is made and no ad ever loads in these
            // tests.
            requested.add(adView);
        }
    }

    /**
     * Builds every screen on a status folder holding a.jpg and v.mp4. The gallery screens get the
     * folder, the position 0 and the name a.jpg, and both players get the video path under
     * VplayPath.
     */
    private static List<Activity> everyScreen() throws Exception {
        String image = put("Whatsapp/Media/.Statuses", "a.jpg").getPath();
        String video = put("Whatsapp/Media/.Statuses", "v.mp4").getPath();
        Intent slide = new Intent().putExtra("filePosition", 0).putExtra("fileName", "a.jpg")
                .putExtra("folder", external("Whatsapp/Media/.Statuses").getPath());
        Intent play = new Intent().putExtra("VplayPath", video);
        List<Activity> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get());
        screens.add(Robolectric.buildActivity(SavedGrideViewActivity.class).setup().get());
        screens.add(Robolectric.buildActivity(RecentImageGalleryActivity.class, slide).setup().get());
        screens.add(Robolectric.buildActivity(SavedImageGalleryActivity.class, slide).setup().get());
        screens.add(Robolectric.buildActivity(VideoPlayer.class, play).setup().get());
        screens.add(Robolectric.buildActivity(SavedVideoPlayer.class, play).setup().get());
        return screens;
    }

    /**
     * Depth-first walk of the view tree. It stops at an AdView rather than searching inside it.
     */
    private static void collectBanners(View view, List<AdView> banners) {
        if (view instanceof AdView) {
            banners.add((AdView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBanners(((ViewGroup) view).getChildAt(i), banners);
            }
        }
    }

    @Test
    @Config(shadows = RecordingAdView.class, instrumentedPackages = "com.google.android.gms.ads")
    public void everyScreenRequestsItsBanners() throws Exception {
        // Clears banners recorded by earlier tests, so containsAll checks only this run.
        RecordingAdView.requested.clear();
        RecentGrideViewActivity.selectedStatusType = "whatsapp";
        SavedGrideViewActivity.selectedStatusType = "whatsapp";
        for (Activity screen : everyScreen()) {
            idle();
            List<AdView> banners = new ArrayList<>();
            collectBanners(screen.getWindow().getDecorView(), banners);
            // The two grid screens must hold exactly two banners and the viewer and player screens
            // one. The class name labels any failure.
            assertEquals(screen.getClass().getSimpleName(), screen instanceof RecentGrideViewActivity
                    || screen instanceof SavedGrideViewActivity ? 2 : 1, banners.size());
            assertTrue(screen.getClass().getSimpleName(), RecordingAdView.requested.containsAll(banners));
        }
    }

    @Test
    public void failedAdLoadsRetryOnlyABoundedNumberOfTimes() throws Exception {
        RecentGrideViewActivity.selectedStatusType = "whatsapp";
        SavedGrideViewActivity.selectedStatusType = "whatsapp";
        everyScreen();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 100 queued main-thread tasks. If a failed load kept posting retries, the
        // looper would never go idle, and the assertion below fails instead of the loop running
        // forever.
        for (int task = 0; task < 100 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }

    @Test
    public void clickCountIsOneCounterWithEachScreensThreshold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        put("Whatsapp/Media/.Statuses", "a.jpg");
        RecentGrideViewActivity.selectedStatusType = "whatsapp";
        RecentGrideViewActivity grid = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        RecyclerView rows = grid(tab(grid, 0));

        // Starting at 13, the close action resets the counter to 0.
        AppUtils.putInt(app, "clickCount", 13);
        shadowOf(grid).clickMenuItem(R.id.action_close);
        assertEquals(0, AppUtils.getInt(app, "clickCount"));

        thumbnail(rows, 0).performClick();
        Activity viewer = Robolectric.buildActivity(RecentImageGalleryActivity.class, nextStarted(grid)).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        // From 0, the thumbnail tap and then the share in the viewer each add one, giving 2. The
        // grid and the viewer therefore share one counter.
        assertEquals(2, AppUtils.getInt(app, "clickCount"));

        AppUtils.putInt(app, "clickCount", 13);
        thumbnail(rows, 0).performClick();
        // From 13, one tap gives 14 and two more taps give 0, so the grid's threshold wraps the
        // counter within those taps.
        assertEquals(14, AppUtils.getInt(app, "clickCount"));
        thumbnail(rows, 0).performClick();
        thumbnail(rows, 0).performClick();
        assertEquals(0, AppUtils.getInt(app, "clickCount"));
    }

    @Test
    public void backPressCountWaitsForALoadedAdAndTheScreenSlidesOut() {
        Application app = RuntimeEnvironment.getApplication();
        SavedGrideViewActivity.selectedStatusType = "whatsapp";
        // Each fresh screen's back press raises the stored count by one up to 3. The fourth stays
        // at 3 because no ad is ever loaded here, and every press still finishes the screen with
        // the slide-out animation.
        for (int expected : new int[]{1, 2, 3, 3}) {
            SavedGrideViewActivity screen = Robolectric.buildActivity(SavedGrideViewActivity.class).setup().get();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertEquals(expected, AppUtils.getInt(app, "backPressCount"));
            assertEquals(android.R.anim.slide_out_right, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
        }
        // Starting at 1, two presses on the same player raise the count only to 2, so the second
        // press on a finishing screen adds nothing.
        AppUtils.putInt(app, "backPressCount", 1);
        Activity player = Robolectric.buildActivity(VideoPlayer.class,
                new Intent().putExtra("VplayPath", "/none/v.mp4")).setup().get();
        player.onBackPressed();
        player.onBackPressed();
        assertEquals(2, AppUtils.getInt(app, "backPressCount"));
    }
}
