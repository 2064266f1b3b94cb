/*
 * Lists image files from a fixed status folder on external storage in a three-column grid, and
 * lets the user share selected images or copy them into a fixed save folder. onCreateView loads
 * the files into items and hands that list to ImageGridAdapter. A long click on a tile switches
 * the options menu into selection mode by swapping which of two menu groups is visible. Saving
 * goes through the static selectedNames list: the selected items' file names are gathered there,
 * then copyRecursive copies each of those names from statusDir into saveDir. A persisted click
 * counter decides when menu actions and saves also show the interstitial ad held by
 * RecentGrideViewActivity.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.parallel;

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
import android.view.Window;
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
    /**
     * Argument key for the tab index that newInstance stores; RecentVideosFragment stores its tab
     * under this same key.
     */
    public static final String TAB_POSITION = "tab_position";
    private static final int BUFFER_SIZE = 32768;
    /**
     * Static, so it is shared by every instance and by RecentVideosFragment, which fills it the
     * same way. Each save path clears it first, and copyRecursive then reads it as the list of
     * file names to copy.
     */
    static ArrayList<String> selectedNames = new ArrayList<>();
    ImageGridAdapter imageAdapter;
    RecyclerView recyclerView;
    /**
     * Scratch values written for each file by loadImages; after a scan they hold only the last
     * file seen.
     */
    String currentName, currentPath;
    ArrayList<MediaItem> items;
    View rootView;
    MenuItem downloadItem;
    AlertDialog confirmDialog;

    File[] sourceFiles;
    File sourceDir;
    /**
     * Source folder scanned by loadImages and used as the root of every copy. It is built from the
     * external storage root when the fragment is constructed, so it stays fixed for the fragment's
     * life.
     */
    File statusDir = new File(Environment.getExternalStorageDirectory() + "/parallel_intl/0/WhatsApp/Media/.Statuses");
    /**
     * Copy target; copyRecursive creates it with mkdirs when it is missing.
     */
    File saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Parallel WhatsApp/");
    Context appContext;
    Menu menu;
    /**
     * True while tiles are being selected; onCreateOptionsMenu reads it to restore the right menu
     * group whenever the menu is rebuilt.
     */
    boolean selectionMode;

    /**
     * Stores the tab index in the arguments bundle, so it is kept when the fragment is re-created.
     */
    public static RecentImagesFragment newInstance(int tabPosition) {
        RecentImagesFragment recentImagesFragment = new RecentImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_POSITION, tabPosition);
        recentImagesFragment.setArguments(bundle);
        return recentImagesFragment;
    }

    /**
     * Called by ImageGridAdapter on a long click; it shows the selection group and hides the
     * normal one. It relies on menu, which is only assigned once onCreateOptionsMenu has run.
     */
    @Override
    public void onItemLongClick(int position) {
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    /**
     * Clears items and refills it with the matching files from statusDir. items is created once
     * in onCreate, so each call refills the same list rather than replacing it.
     */
    public void loadImages() {
        items.clear();

        // When storage is not mounted, only a toast is shown and sourceDir keeps its previous
        // value. That value is null on the first call, so the scan below is then skipped.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            sourceDir = new File(statusDir + File.separator);

        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        }

        if (sourceDir != null && sourceDir.isDirectory()) {
            // listFiles returns null on an I/O error, hence the check. Its order is not
            // guaranteed, so the grid shows files in whatever order the file system returns them.
            sourceFiles = sourceDir.listFiles();

            if (sourceFiles != null) {
                for (int i = 0; i < sourceFiles.length; i++) {
                    // Get filename of file or directory

                    currentPath = sourceFiles[i].getAbsolutePath();
                    currentName = sourceFiles[i].getName();
                    // Extensions must match at the end of the name, case-sensitively, so 'a.jpg'
                    // is kept and 'a.JPG' is skipped. Every item starts unselected.
                    if (currentName.endsWith(".jpg") || currentName.endsWith(".jpeg") ||
                            currentName.endsWith(".png") || currentName.endsWith(".gif")) {
                        MediaItem mi = new MediaItem();
                        mi.setPath(currentPath);
                        mi.setName(currentName);
                        mi.setSelected(false);
                        items.add(mi);
                    }

                }
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        appContext = getActivity().getApplicationContext();
        // Created here, before onCreateView, because setupRecycler calls loadImages, which clears
        // this list rather than creating it.
        items = new ArrayList<>();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_images_fragment, menu);
        this.menu = menu;
        downloadItem = menu.findItem(R.id.action_download);
        // A rebuilt menu would otherwise show the default groups; reading selectionMode keeps the
        // selection group visible if selection is under way.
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

        rootView = inflater.inflate(R.layout.fragment_recent_images, container, false);
        setupAd(rootView);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The download, rate, share-app and select-all branches return early. Only close, share
        // and unmatched items fall through to the interstitial counter below.
        if (item.getItemId() == R.id.action_download) {
            showSaveConfirmation();
            return true;
        } else if (item.getItemId() == R.id.action_rate_us) {
            AppUtils.rateApp(appContext);
            return true;
        } else if (item.getItemId() == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        } else if (item.getItemId() == R.id.action_select_all) {
            imageAdapter.toggleSelectAll();
            return true;
        } else if (item.getItemId() == R.id.action_close) {
            // hide downlad icon and close icon
            //hide chekcbox
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            // Clearing the flag stops onCreateOptionsMenu from restoring the selection group on
            // the next rebuild.
            selectionMode = false;
            imageAdapter.deselectAll();

        } else if (item.getItemId() == R.id.action_share) {
            ArrayList<Uri> fileUris = new ArrayList<>();

            // Builds a content URI for each selected item. The package name is passed as the
            // FileProvider authority, so the provider has to be registered under that authority or
            // getUriForFile throws.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    File fileIn = new File(items.get(i).getPath());
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName(), fileIn);
                    fileUris.add(uri);
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            // Grants the receiving app read access to the content URIs placed in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose one..."));


        }

        // Counts this action toward the interstitial. The ad shows only when the counter fires and
        // the ad has also finished loading.
        if (shouldShowInterstitial(getActivity())) {
            if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                RecentGrideViewActivity.interstitialAd.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds selectedNames from the selected items and shows the count in a confirmation dialog;
     * the copy itself happens only in the Yes handler.
     */
    public void showSaveConfirmation() {

        selectedNames.clear();
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                count++;
                // Keeps the text after the last '/', so '/sdcard/x/a.jpg' gives 'a.jpg'.
                // copyRecursive later resolves that name against statusDir, not against the item's
                // own path.
                String nameOfImage = items.get(i).getPath()
                        .substring(items.get(i).getPath()
                                .lastIndexOf("/") + 1);
                selectedNames.add(nameOfImage);
            }
        }


        confirmDialog = new AlertDialog.Builder(getActivity()).create();

        confirmDialog.setTitle("Confirm");


        confirmDialog.setMessage("Are you sure to save " + count + " Images ?");
        confirmDialog.setCancelable(true);

        // Button colors are set in the show listener because getButton returns the dialog's
        // buttons only once the dialog has been shown.
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                confirmDialog.getButton(
                        AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        getResources().getColor(R.color.colorPrimary)
                );
                confirmDialog.getButton(
                        AlertDialog.BUTTON_POSITIVE).setTextColor(
                        getResources().getColor(R.color.colorPrimary));

            }
        });
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Here the interstitial check runs before the copy. If the copy
                            // throws, the menu reset and deselect are skipped and an error toast
                            // shows, but the dialog still closes.
                            if (shouldShowInterstitial(getActivity())) {
                                if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                                    RecentGrideViewActivity.interstitialAd.show();
                                }
                            }
                            // Copies statusDir/name to saveDir/name for each entry in
                            // selectedNames; a file of the same name already in saveDir is
                            // overwritten.
                            copyRecursive(statusDir, saveDir);
                            //after copied
                            menu.setGroupVisible(R.id.menuGroup1, false);
                            menu.setGroupVisible(R.id.menuGroup2, true);
                            selectionMode = false;
                            imageAdapter.deselectAll();

                            Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.show();

        Window window = confirmDialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    public void setupRecycler() {
        // Fills items before the adapter is created, so the grid's first layout already sees the
        // files.
        loadImages();

        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter is given the same list object as items, which is the list the share and save
        // code scan for selected entries.
        imageAdapter = new ImageGridAdapter(getActivity(), items, 72);
        recyclerView.setAdapter(imageAdapter);
        // Registers this fragment so that long clicks reach onItemLongClick.
        imageAdapter.setListener(this);
    }


    /**
     * Saves one item without a dialog and without leaving selection mode; pos must be a valid
     * index into items. It replaces the contents of the shared selectedNames with that single
     * name.
     */
    public void saveItem(int pos) {
        selectedNames.clear();
        String nameOfImage = items.get(pos).getPath()
                .substring(items.get(pos).getPath()
                        .lastIndexOf("/") + 1);
        selectedNames.add(nameOfImage);

        try {
            copyRecursive(statusDir, saveDir);
            Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies by name rather than walking the tree: for a directory, it visits only the children
     * named in selectedNames, each copied to the same name under dest. A named child that is
     * itself a directory is searched again for the same names. A missing child makes
     * FileInputStream throw, which ends the loop and leaves the files already copied in place.
     */
    public void copyRecursive(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            // If destination doesn't exist, create it
            if (!dest.exists()) {
                dest.mkdirs();
            }
            // go inside
            for (int i = 0; i < selectedNames.size(); i++) {
                copyRecursive(new File(src, selectedNames.get(i)) //for each file
                        , new File(dest, selectedNames.get(i)));
            }
        } else {
            // If file, then copy it
            // Use bytes stream to support all file types
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dest)) {

                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                byte[] buffer = new byte[1024];

                int length;
                // copy the file content in bytes
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        }
    }

    // Counts clicks and returns true (resetting the counter) once the threshold is reached
    public boolean shouldShowInterstitial(Context context) {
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
     * Loads a banner into the layout's ad view; onCreateView calls this before the grid is set up.
     */
    private void setupAd(View rootView) {
        AdView mAdView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);
    }


}
