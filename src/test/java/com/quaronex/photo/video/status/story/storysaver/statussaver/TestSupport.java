/*
 * Static helpers shared by the tests. They seed files on Robolectric's external storage, drain the
 * main looper, and reach pager tabs, grid rows, toolbar menus, dialogs and started intents through
 * Robolectric's shadows. SOURCES gives the parameterized SavedStatusesTest one row per source.
 * Helpers that cause UI work call idle before they return, so callers see the result. Helpers that
 * look something up fail with an assertion when the row, dialog or started activity is missing.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Files on the external storage, the app's screens as the tests reach them. */
public final class TestSupport {

    /**
     * The five sources: drawer item, type, recent statuses folder, saved folder, packages of the
     * recent and of the saved fragments.
     */
    public static final Object[][] SOURCES = {
            {R.id.item_whatsapp_status, "whatsapp", "Whatsapp/Media/.Statuses", "StorySaver", "fragment.whatsapp", "gallery"},
            {R.id.item_business_status, "business", "WhatsApp Business/Media/.Statuses", "StorySaver/WhatsApp Business", "recent", "recent"},
            {R.id.item_whatsapp_gb, "gb", "GBWhatsApp/Media/.Statuses", "StorySaver/GBWhatsApp", "recent2", "recent2"},
            {R.id.item_whatsapp_parallel, "parallel", "parallel_intl/0/WhatsApp/Media/.Statuses", "StorySaver/Parallel WhatsApp", "fragment.parallel", "fragment.parallel"},
            {R.id.item_whatsapp_parallel_lite, "parallelLite", "parallel_lite/0/WhatsApp/Media/.Statuses", "StorySaver/Parallel Lite WhatsApp", "recent3", "recent3"},
    };

    private TestSupport() {
    }

    /**
     * A path on the external storage, which is mounted as on a phone. Each test has its own
     * storage folder, so FileProvider's roots, kept from the test before, are dropped.
     */
    public static File external(String path) {
        // Set on every call, so storage reads as mounted whatever the test before did.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The path is relative to the storage root; for example, external("StorySaver/v.mp4")
        // names v.mp4 in the StorySaver folder there.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Writes a file whose content is its own name. */
    public static File put(String folder, String name) throws IOException {
        File dir = external(folder);
        // mkdirs creates the whole chain of folders; an existing folder is fine, and a file of the
        // same name is overwritten.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content equals the name, so when read returns the name from a copy, the bytes
            // were carried over.
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void idle() {
        // Runs the main looper's tasks that are due now, including those they post; tasks posted
        // with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pager's fragment at a tab: 0 images, 1 videos. */
    public static Fragment tab(FragmentActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        idle();
        // Pager fragments are found by the tag FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<position>. Setting the item and idling makes sure that
        // tab's fragment was added; if it was not, this returns null.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    public static boolean visible(Activity activity, int menuItem) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // findItem gives null for an id the toolbar menu lacks, and the call then throws.
        return toolbar.getMenu().findItem(menuItem).isVisible();
    }

    public static RecyclerView grid(Fragment fragment) {
        RecyclerView grid = fragment.getView().findViewById(R.id.imgGridRecyclerView);
        // Image tabs and video tabs use different grid ids; the image id is tried first.
        return grid != null ? grid : fragment.getView().findViewById(R.id.videoGridRecyclerView);
    }

    /** A row of a grid, laid out anew so that it shows the adapter's last changes. */
    public static View row(RecyclerView grid, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 px binds rows even when the window
        // never laid the grid out, and it applies the adapter changes made since the last layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Rows outside the laid-out area have no holder; the assert then names the missing
        // position.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The thumbnail of a grid row, which takes taps and long presses. */
    public static View thumbnail(RecyclerView grid, int position) {
        return row(grid, position).findViewById(R.id.img);
    }

    /** The file a grid row shows, which its checkbox carries. */
    public static File file(RecyclerView grid, int position) {
        // The checkbox's tag must hold the path as a String, or the cast fails.
        return new File((String) row(grid, position).findViewById(R.id.chkbox).getTag());
    }

    public static AlertDialog dialog() {
        // This is the most recent dialog shown in the test, so after a second delete it returns
        // the new dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    public static void yes(AlertDialog dialog) {
        // idle after the click lets the work the button triggers finish before the caller checks
        // files or state.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static Intent nextStarted(Activity activity) {
        // Each call removes one intent from the shadow's queue of started activities, so calls
        // must follow the order in which the screens were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** The intent inside a chooser. */
    public static Intent chosen(Intent chooser) {
        // Reads the wrapped intent from EXTRA_INTENT, where Intent.createChooser puts it; an
        // intent that is not a chooser gives null.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
