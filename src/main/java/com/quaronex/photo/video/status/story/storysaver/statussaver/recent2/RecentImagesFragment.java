/*
 * Lists the image files (jpg, jpeg, png, gif) found in a fixed folder under external storage in a
 * three-column grid, and lets the user share the selected ones or copy them to a save folder. A
 * long press enters a selection mode that swaps which of two menu groups is visible. A close
 * action or a successful save swaps them back. Saving goes through the static selectedNames list:
 * confirmSave or saveSingleImage fill it with bare file names, then copyRecursive walks sourceDir
 * and copies only those names into saveDir. RecentVideosFragment uses the same list, so each save
 * refills it right before copying. A click counter kept under one preferences key decides when the
 * shared interstitial from RecentGrideViewActivity is shown.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.recent2;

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
    public static final String TAB_POSITION_KEY = "tab_position";
    /**
     * loadMedia lists this folder, and copyRecursive reads from it by bare name, so both must keep
     * pointing at the same place for a save to find the files.
     */
    File sourceDir = new File(Environment.getExternalStorageDirectory() + "/GBWhatsApp/Media/.Statuses/");
    /**
     * copyRecursive creates this folder when it is missing, and a file with the same name already
     * in it is overwritten, because FileOutputStream truncates the target.
     */
    File saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/GBWhatsApp/");
    AlertDialog confirmDialog;
    /**
     * Holds bare file names, the text after the last '/', that copyRecursive will copy. It is
     * static and RecentVideosFragment also clears and fills it, so it holds whatever the most
     * recent confirmSave or saveSingleImage in either fragment left there.
     */
    static ArrayList<String> selectedNames = new ArrayList<>();
    private static final int BUFFER_SIZE = 32 * 1024;
    /**
     * Scratch fields that loadMedia overwrites for each listed file.
     */
    String filePath, fileName;
    RecyclerView recyclerView;
    ArrayList<MediaItem> items;
    ImageGridAdapter adapter;
    View rootView;
    /**
     * Set by a long press and cleared by close or a successful save. onCreateOptionsMenu reads it
     * so that a rebuilt menu shows the same group as before.
     */
    boolean selectionMode;
    /**
     * Assigned only in onCreateOptionsMenu, and the long-press and save handlers call it directly,
     * so the options menu must exist before they run.
     */
    Menu menu;
    MenuItem downloadItem;
    File statusDir;
    Context appContext;
    File[] files;

    @Override
    public void onItemLongClick(int position) {
        // Shows menuGroup1 and hides menuGroup2, the same pair onCreateOptionsMenu picks while
        // selectionMode is true. The position argument is not used.
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    /**
     * The tab position is stored under TAB_POSITION_KEY, the same key RecentVideosFragment uses.
     */
    public static RecentImagesFragment newInstance(int tabPosition) {
        RecentImagesFragment fragment = new RecentImagesFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION_KEY, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears items and refills it with the matching files, so items must already exist; onCreate
     * creates it.
     */
    public void loadMedia() {
        items.clear();
        // If storage is not mounted, statusDir keeps its earlier value. On a first call that is
        // null, so the check below leaves items empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Appending the separator gives the same path as sourceDir, because java.io.File drops
            // a trailing separator.
            statusDir = new File(sourceDir + File.separator);
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        if (statusDir != null && statusDir.isDirectory()) {
            // listFiles returns null on an I/O error, and its order is unspecified, so the grid
            // order follows whatever the file system returns.
            files = statusDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    filePath = files[i].getAbsolutePath();
                    fileName = files[i].getName();
                    // The suffix test is case-sensitive: "a.JPG" is skipped while "b.jpeg" is
                    // kept.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") || fileName.endsWith(".gif")) {
                        MediaItem item = new MediaItem();
                        item.setPath(filePath);
                        item.setName(fileName);
                        item.setSelected(false);
                        items.add(item);
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // rateApp later receives this application context. items is created here so that
        // loadMedia, reached from onCreateView, has a list to clear.
        appContext = getActivity().getApplicationContext();
        items = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's inflater instead of the one passed in; the group visibility
        // below is applied after inflation.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before setupRecyclerView, which looks up the grid inside it.
        rootView = inflater.inflate(R.layout.fragment_recent_images, container, false);
        setupAdView(rootView);
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Download, rate, share-app and select-all return at once and skip the interstitial
        // counter. Close and share fall through, so they advance the counter, may show the ad, and
        // then return the superclass result.
        if (itemId == R.id.action_download) {
            confirmSave();
            return true;
        } else if (itemId == R.id.action_rate_us) {
            AppUtils.rateApp(appContext);
            return true;
        } else if (itemId == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        } else if (itemId == R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        } else if (itemId == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            adapter.deselectAll();
        } else if (itemId == R.id.action_share) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    File file = new File(items.get(i).getPath());
                    // The authority passed is the package name, so FileProvider.getUriForFile
                    // throws unless a provider with that authority is declared.
                    Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
                    uris.add(contentUri);
                }

            }
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_name));
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With nothing selected, uris is empty and the chooser still opens.
            startActivity(Intent.createChooser(share, "Choose one..."));
        }
        if (shouldShowInterstitial(getActivity())) {
            if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                RecentGrideViewActivity.interstitialAd.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void confirmSave() {
        // Clears the shared list, then collects the name of each selected item. With zero
        // selected, the dialog still asks about "0 Images", and confirming only creates saveDir.
        selectedNames.clear();
        int selectedCount = 0;
        String selectedFileName;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selectedCount++;
                // Example: "/…/.Statuses/abc.jpg" gives "abc.jpg". copyRecursive rebuilds the full
                // path from sourceDir and this name.
                selectedFileName = items.get(i).getPath().substring(items.get(i).getPath().lastIndexOf("/") + 1);
                selectedNames.add(selectedFileName);
            }
        }
        confirmDialog = new AlertDialog.Builder(getActivity()).create();
        confirmDialog.setTitle("Confirm");
        confirmDialog.setMessage("Are you sure to save " + selectedCount + " Images ?");
        confirmDialog.setCancelable(true);
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Button colours are set in onShow because AlertDialog.getButton returns null
                // until the dialog has been shown.
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The counter check runs before the copy, so it advances even when the copy
                    // then fails.
                    if (shouldShowInterstitial(getActivity())) {
                        if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                            RecentGrideViewActivity.interstitialAd.show();
                        }
                    }
                    // If an IOException is thrown, the menu reset and deselect are skipped and an
                    // error toast shows; files already copied stay, and the dialog is still
                    // dismissed.
                    copyRecursive(sourceDir, saveDir);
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
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
    }

    public void setupRecyclerView() {
        loadMedia();
        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);
        // Three columns; loadMedia has already filled items, and the adapter receives that same
        // list object.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ImageGridAdapter(getActivity(), items, 72);
        recyclerView.setAdapter(adapter);
        // Registering this fragment routes the adapter's long presses to onItemLongClick.
        adapter.setListener(this);
    }

    /**
     * Replaces the shared selection with this one name before copying. The toast tells whether
     * the copy threw.
     */
    public void saveSingleImage(int position) {
        // Unlike confirmSave, this leaves selectionMode and the menu groups unchanged.
        selectedNames.clear();
        String selectedFileName = items.get(position).getPath().substring(items.get(position).getPath().lastIndexOf("/") + 1);
        selectedNames.add(selectedFileName);
        try {
            copyRecursive(sourceDir, saveDir);
            Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * At the top level, source is sourceDir, a directory: each name in selectedNames becomes a
     * child path and the method recurses on it. At that second level a regular file is copied to
     * the matching path under target. A missing name makes FileInputStream throw, which stops the
     * loop; names copied earlier stay in place.
     */
    public void copyRecursive(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists()) {
                // The result of mkdirs is ignored; if the folder cannot be created, opening the
                // FileOutputStream below throws.
                target.mkdirs();
            }
            for (int i = 0; i < selectedNames.size(); i++) {
                File fileToCopy = new File(source, selectedNames.get(i));
                File targetFile = new File(target, selectedNames.get(i));
                copyRecursive(fileToCopy, targetFile);
            }
        } else {
            // try-with-resources closes both streams even when a read or write throws.
            try (final InputStream in = new FileInputStream(source);
                 final OutputStream out = new FileOutputStream(target)) {
//             Copy the bits from InputStream to OutputStream
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Every call writes the counter. Starting from a stored 0, calls one to thirteen store 1 to 13
     * and return false. The fourteenth sees 13, stores 0 and returns true. RecentVideosFragment
     * uses the same "clickCount" key, so taps in either fragment advance one count.
     */
    public boolean shouldShowInterstitial(Context context) {
        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");

        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", 0);
            return true;
        } else {
            AppUtils.putInt(context, "clickCount", clickCount + 1);
        }
        return false;
    }

    private void setupAdView(View rootView) {
        // Loads a banner through AdManager into the adview found in the inflated layout.
        final AdView adView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), adView);
    }
}
