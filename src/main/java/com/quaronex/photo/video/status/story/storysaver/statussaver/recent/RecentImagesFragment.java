/*
 * Lists image files from the status folder in a three-column grid and lets the user share the
 * chosen ones or copy them into the save folder. onCreateView loads the banner. setupRecycler then
 * fills mediaItems through loadMedia and passes that same list to ImageGridAdapter, whose selected
 * flags drive sharing and saving. A long press switches the options menu from the normal group to
 * the selection group, and close or a successful save switches it back. Saving first puts file
 * names into the static selectedNames, which copyFiles then reads; RecentVideosFragment fills and
 * reads the same list. Several menu actions and confirmed saves advance a stored click counter
 * that decides when the shared interstitial ad is shown.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.recent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.ImageGridAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RecentImagesFragment extends Fragment implements ImageGridAdapter.ItemLongClickListener {
    public static final String TAB_POSITION = "tab_position";
    /**
     * Static, so every instance of this fragment shares it, and RecentVideosFragment uses it too.
     * It holds bare file names rather than paths, and copyFiles resolves each name against both
     * the source and destination folders. Each save clears it before refilling it.
     */
    static ArrayList<String> selectedNames = new ArrayList<>();
    private RecyclerView recyclerView;
    private ArrayList<MediaItem> mediaItems;
    private ImageGridAdapter adapter;
    private Menu menu;
    private MenuItem downloadItem;
    private File[] mediaFiles;
    /**
     * The folder that is both listed and copied from. Its path is built from the external storage
     * root when the fragment is constructed.
     */
    protected File statusDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses/");
    /**
     * Destination of every copy. copyFiles creates it when it is missing and keeps each file's
     * original name.
     */
    protected File saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/WhatsApp Business/");
    /**
     * True from a long press until close or a successful save. onCreateOptionsMenu reads it so
     * that a rebuilt menu shows the matching group.
     */
    private boolean selectionMode;
    private AlertDialog confirmDialog;
    /**
     * Assigned only when storage is mounted. If that has never happened it stays null, and
     * loadMedia leaves the list empty.
     */
    private File mediaDir;
    private String filePath;
    private View rootView;
    private String fileName;
    private static final int BUFFER_SIZE = (8 * 4096);
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        appContext = getActivity().getApplicationContext();
        // Created once per instance. loadMedia clears and refills this list, and the adapter is
        // handed this same list.
        mediaItems = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates both menu groups; the branch below decides which one is visible.
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_images_fragment, menu);
        this.menu = menu;
        downloadItem = menu.findItem(R.id.action_download);
        if (selectionMode) {
            this.menu.setGroupVisible(R.id.menuGroup1, true);
            this.menu.setGroupVisible(R.id.menuGroup2, false);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
            this.menu.setGroupVisible(R.id.menuGroup1, false);
            this.menu.setGroupVisible(R.id.menuGroup2, true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before setupRecycler runs, because setupRecycler looks up the
        // RecyclerView inside it.
        rootView = inflater.inflate(R.layout.fragment_recent_images, container, false);
        loadAd(rootView);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Download only opens the confirm dialog and returns, so it does not advance the click
        // counter here.
        if (id == R.id.action_download) {
            saveSelected();
            return true;
        }
        if (id == R.id.action_rate_us) {
            AppUtils.rateApp(appContext);
            return true;
        }

        if (id == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        }

        if (id == R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        }

        // Close resets the menu and the selection but does not return. It passes the share check,
        // whose id differs, and then reaches the ad counter and the superclass call.
        if (id==R.id.action_close){
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            adapter.deselectAll();
        }

        // Collects a content URI for each selected item. With nothing selected, the chooser still
        // opens with an empty stream list.
        if (id == R.id.action_share) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < mediaItems.size(); i++) {
                if (mediaItems.get(i).isSelected()) {
                    File file = new File(mediaItems.get(i).getPath());
                    // The package name is used as the FileProvider authority, so the provider
                    // declared under it must cover the status folder; otherwise getUriForFile
                    // throws IllegalArgumentException.
                    Uri photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
                    uris.add(photoUri);
                }
            }

            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Lets the app picked in the chooser read the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose one..."));
        }

        // Reached by share, close and any id not handled above, and each of these advances the
        // click counter.
        if (shouldShowAd(getActivity())) {
            if (RecentGrideViewActivity.interstitialAd.isLoaded()){
                RecentGrideViewActivity.interstitialAd.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Stores the tab position in the argument bundle under TAB_POSITION.
     */
    public static RecentImagesFragment newInstance(int tabPosition) {
        RecentImagesFragment recentImagesFragment = new RecentImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_POSITION, tabPosition);
        recentImagesFragment.setArguments(bundle);
        return recentImagesFragment;
    }

    /**
     * Set as the adapter's listener in setupRecycler. It needs menu to be assigned already by
     * onCreateOptionsMenu.
     */
    @Override
    public void onItemLongClick(int position) {
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    /**
     * Clears the shared list first, so the adapter that holds it never shows stale entries after a
     * reload.
     */
    public void loadMedia() {
        mediaItems.clear();
        String state = Environment.getExternalStorageState();
        // When storage is not mounted it only shows a toast and carries on, using whatever
        // mediaDir held before.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {
            mediaDir = new File(statusDir + File.separator);
        }

        if (mediaDir != null && mediaDir.isDirectory()) {
            mediaFiles = mediaDir.listFiles();

            // listFiles returns null on an I/O error. Returning here leaves the list empty.
            if (mediaFiles == null)
                return;

            for (int i = 0; i < mediaFiles.length; i++) {

                filePath = mediaFiles[i].getAbsolutePath();
                fileName = mediaFiles[i].getName();

                // Suffix checks are case-sensitive: "a.png" is listed but "a.JPG" is skipped.
                if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") || fileName.endsWith(".gif")) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setPath(filePath);
                    mediaItem.setName(fileName);
                    mediaItem.setSelected(false);
                    mediaItems.add(mediaItem);

                }

            }

        }
    }

    /**
     * Builds the selectedNames queue from the checked items, then asks for confirmation. Copying
     * happens only from the Yes button.
     */
    public void saveSelected() {
        selectedNames.clear();
        int selectedItems = 0;
        for (int i = 0; i < mediaItems.size(); i++) {
            if (mediaItems.get(i).isSelected()) {
                selectedItems++;
                // Keeps the text after the last slash, so "/x/.Statuses/a.jpg" becomes "a.jpg". A
                // path with no slash gives lastIndexOf -1, plus 1 is 0, so the whole string is
                // kept.
                String itemName = mediaItems.get(i).getPath().substring(mediaItems.get(i).getPath().lastIndexOf("/") + 1);
                selectedNames.add(itemName);
            }
        }


        confirmDialog = new AlertDialog.Builder(getActivity()).create();
        confirmDialog.setTitle("Confirm");
        // The message counts the checked items. With none selected, the dialog still opens and
        // reports 0.
        confirmDialog.setMessage("Are you sure to save " + selectedItems + " Images ?");
        confirmDialog.setCancelable(true);

        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // A dialog's buttons exist only once it is shown, which is why they are colored
                // inside the show listener.
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        confirmDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {

                            // Here the ad check comes before the copy.
                            if (shouldShowAd(getActivity())){
                                if (RecentGrideViewActivity.interstitialAd.isLoaded()){
                                    RecentGrideViewActivity.interstitialAd.show();
                                }
                            }

                            // Called with the folder as source, so copyFiles takes its directory
                            // branch and copies each queued name.
                            copyFiles(statusDir, saveDir);

                            // Reached only when the copy succeeds. After an IOException, the menu,
                            // selection mode and checked items stay as they were.
                            menu.setGroupVisible(R.id.menuGroup1, false);
                            menu.setGroupVisible(R.id.menuGroup2, true);
                            selectionMode = false;

                            adapter.deselectAll();

                            Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
        // Gravity is set after show(), on the window the shown dialog uses.
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
    }


    public void setupRecycler() {
        loadMedia();
        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        // The adapter gets the same mediaItems object, so the selected flags read by share and
        // save come from this list.
        adapter = new ImageGridAdapter(getActivity(), mediaItems, 72);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Copies one item at once, with no dialog and no ad check.
     */
    public void saveSingle(int position) {

        selectedNames.clear();
        // Replaces any queued names with this one item. An invalid position throws
        // IndexOutOfBoundsException.
        String itemName = mediaItems.get(position).getPath().substring(mediaItems.get(position).getPath().lastIndexOf("/") + 1);
        selectedNames.add(itemName);
        try {
            copyFiles(statusDir, saveDir);
            Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Given a directory, it creates dst if needed and copies each name in selectedNames from src
     * to dst. Given a file, it streams the bytes across. The caller must fill selectedNames first.
     */
    public void copyFiles(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            for (int i = 0; i < selectedNames.size(); i++) {
                File srcFile = new File(src, selectedNames.get(i));
                File dstFile = new File(dst, selectedNames.get(i));
                // Each child here is normally a file, so this recursive call goes to the byte-copy
                // branch.
                copyFiles(srcFile, dstFile);
            }
        } else {
            // Try-with-resources closes both streams. An existing file in dst is overwritten. A
            // missing source throws FileNotFoundException, which ends the loop but keeps the files
            // already copied.
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    // Counts clicks; returns true and resets the counter once it reaches 13
    public boolean shouldShowAd(Context context) {
        // Worked example with a stored value of 0: the next thirteen calls return false and store
        // 1 through 13, and the fourteenth call reads 13, stores 0 and returns true.
        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");

        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", 0);
            return true;
        } else {
            AppUtils.putInt(context, "clickCount", clickCount + 1);
            return false;
        }
    }

    /**
     * Passes the layout's banner view to AdManager.
     */
    private void loadAd(View view) {
        AdView mAdView = view.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);
    }

}
