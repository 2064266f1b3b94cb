/*
 * Runs once for each row of TestSupport.SOURCES and checks the saved statuses screen of that
 * source. Each test writes files into the row's saved folder with put, then builds
 * SavedGrideViewActivity after setting its static selectedStatusType. That field is shared by
 * every test in the run, so each test sets it again before building. selectDeleteAndShare takes
 * one tab through selection, the delete confirmation and a share. The two tab tests differ only in
 * the files they seed, the expected row count, the dialog text and the MIME type.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedGrideViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 5, 6 and 7 for each source: the saved statuses screen, its images and videos tabs. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SavedStatusesTest {
    private final int drawerItem;
    private final String type, saveFolder, fragmentPackage;

    public SavedStatusesTest(int drawerItem, String type, String statusFolder, String saveFolder,
                             String recentPackage, String savedPackage) {
        this.drawerItem = drawerItem;
        this.type = type;
        this.saveFolder = saveFolder;
        // Both tab fragments must come from this package: R's package plus the row's last column,
        // so for the first row it ends in .gallery.
        this.fragmentPackage = R.class.getPackage().getName() + "." + savedPackage;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> sources() {
        return Arrays.asList(SOURCES);
    }

    private SavedGrideViewActivity start() {
        // Set before the build so the screen opens on this row's source; idle then drains what
        // create, start and resume posted.
        SavedGrideViewActivity.selectedStatusType = type;
        SavedGrideViewActivity activity = Robolectric.buildActivity(SavedGrideViewActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void drawerPicksTheSourceAndRestartsTheScreenOnIt() {
        // The screen always starts on the first source, so even the whatsapp row has to pass
        // through the drawer and a restart.
        SavedGrideViewActivity.selectedStatusType = "whatsapp";
        SavedGrideViewActivity activity = Robolectric.buildActivity(SavedGrideViewActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Images", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Fires the drawer item as a tap would; the screen then stores the new type in the static
        // and finishes itself.
        drawer.getMenu().performIdentifierAction(drawerItem, 0);

        assertEquals(type, SavedGrideViewActivity.selectedStatusType);
        assertTrue(activity.isFinishing());
        // The new screen is built from the intent the old one started, so it opens on the type
        // just stored.
        SavedGrideViewActivity restarted = Robolectric.buildActivity(SavedGrideViewActivity.class, nextStarted(activity)).setup().get();
        // tab scrolls the pager first, so each fragment exists before its class is read.
        assertEquals(fragmentPackage, tab(restarted, 0).getClass().getPackage().getName());
        assertEquals(fragmentPackage, tab(restarted, 1).getClass().getPackage().getName());
    }

    /** Selects rows 1 and 2 (one after the other in the list), deletes them, then shares row 0. */
    private void selectDeleteAndShare(SavedGrideViewActivity activity, Fragment tab, int count, String question, String mimeType) {
        RecyclerView grid = grid(tab);
        assertEquals(count, grid.getAdapter().getItemCount());
        // The files are read before any change, because rows 1 and 2 show other files once the
        // list shrinks.
        File second = file(grid, 1), third = file(grid, 2);

        // A long press enters selection mode, which swaps the menu: delete shows and rate us
        // hides.
        thumbnail(grid, 1).performLongClick();
        assertTrue(visible(activity, R.id.action_delete));
        assertFalse(visible(activity, R.id.action_rate_us));
        grid = grid(tab);
        // In selection mode a plain tap adds the row to the selection instead of opening a viewer,
        // so two rows end up marked.
        thumbnail(grid, 2).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The question carries the number selected, 2 here, and must match the text exactly,
        // including the space before the question mark.
        assertEquals(question, message(dialog()));
        yes(dialog());

        assertFalse(second.exists());
        assertFalse(third.exists());
        grid = grid(tab);
        // Deleting two rows leaves count minus 2, so the images tab goes from 4 to 2; rate us
        // showing again means the delete ended selection mode.
        assertEquals(count - 2, grid.getAdapter().getItemCount());
        assertTrue(visible(activity, R.id.action_rate_us));

        // A new long press selects only row 0, so the share must carry exactly one stream, as a
        // content Uri rather than a file path.
        thumbnail(grid, 0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = chosen(nextStarted(activity));
        assertEquals(mimeType, send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("content", streams.get(0).getScheme());
    }

    @Test
    public void imagesTabDeletesAndSharesSavedImages() throws Exception {
        // Four images and one mp4: the tab must list 4 rows, and the mp4 must still be on storage
        // after the deletes.
        for (String name : new String[]{"a.jpg", "b.jpeg", "c.png", "d.gif", "e.mp4"}) {
            put(saveFolder, name);
        }
        SavedGrideViewActivity activity = start();
        selectDeleteAndShare(activity, tab(activity, 0), 4, "Are you sure to delete 2 Images ?", "image/*");
        assertTrue(external(saveFolder + "/e.mp4").exists());
    }

    @Test
    public void videosTabDeletesAndSharesSavedVideos() throws Exception {
        // Three videos and one jpg: the tab must list 3 rows and leave the jpg in place.
        for (String name : new String[]{"v1.mp4", "v2.3gp", "v3.mkv", "a.jpg"}) {
            put(saveFolder, name);
        }
        SavedGrideViewActivity activity = start();
        selectDeleteAndShare(activity, tab(activity, 1), 3, "Are you sure to delete 2 Video ?", "video/*");
        assertTrue(external(saveFolder + "/a.jpg").exists());
    }

    @Test
    public void videosTabMenuStaysOutOfSelectionAfterCloseWhenRebuilt() throws Exception {
        put(saveFolder, "v1.mp4");
        SavedGrideViewActivity activity = start();
        // Enters selection on the only video, closes it from the menu, then forces a rebuild of
        // the menu, which must show the normal items again.
        thumbnail(grid(tab(activity, 1)), 0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_close);
        activity.invalidateOptionsMenu();
        idle();
        assertFalse(visible(activity, R.id.action_delete));
        assertTrue(visible(activity, R.id.action_rate_us));
    }
}
