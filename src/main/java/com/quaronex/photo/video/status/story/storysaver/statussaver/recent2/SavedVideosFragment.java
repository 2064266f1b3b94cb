/*
 * Lists the video files in the same fixed folder as the images tab as a three-column grid, with
 * select, share and delete from the options menu. loadFiles builds the items list and the private
 * setupRecycler hands it to a new VideoAdapter. setupRecycler is called only from onCreateView and
 * after a delete, so the list is not reread on resume. Any selection change reported by the
 * adapter switches the menu to group 1. Close and every other handled item return early, so only
 * unmatched menu items and confirmed deletes tick the click counter, which uses the same key as
 * the images tab.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.VideoAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedVideosFragment extends Fragment implements VideoAdapter.OnSelectionChangedListener {
    /**
     * The same folder the images tab reads; the two tabs split its contents by file extension.
     */
    File rootFolder = new File(Environment.getExternalStorageDirectory()
            + "/StorySaver/GBWhatsApp/");
    View view;
    RecyclerView recyclerView;
    ArrayList<MediaItem> items;
    VideoAdapter adapter;
    AlertDialog dialog;
    File[] files;
    File folder;
    boolean selectionMode;
    Menu menu;

    public SavedVideosFragment() {
    }

    public static SavedVideosFragment newInstance(int position) {
        SavedVideosFragment fragment = new SavedVideosFragment();
        Bundle args = new Bundle();
        // Uses the images fragment's key, so both tab types store their position under one name.
        args.putInt(SavedImagesFragment.TAB_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.fragment_saved_video, container, false);
        loadAd(view);
        setupRecycler();
        return view;
    }

    /**
     * Each call reads the folder again and builds a new adapter, so any selection is dropped and
     * the menu leaves selection mode. It needs view.
     */
    private void setupRecycler() {
        // Cleared here because the new adapter below starts with nothing selected.
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }
        loadFiles();
        recyclerView = view.findViewById(R.id.videoGridRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new VideoAdapter(getActivity(), items,999);
        recyclerView.setAdapter(adapter);
        // Lets the adapter report selection changes to onSelectionChanged.
        adapter.setSelectionListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for the framework to call this fragment's menu callbacks.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_video_fragment, menu);
        // Stored so later selection, close and delete steps can toggle groups in place.
        this.menu = menu;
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only opens the confirmation dialog; deletion waits for Yes.
        if (item.getItemId() == R.id.action_delete) {
            confirmDelete();
            return true;
        }
        else if (item.getItemId() == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
            return true;
        }else if (item.getItemId() == R.id.action_share) {
            ArrayList<Uri> uris = new ArrayList<>();
            // Only selected items are shared; with none selected the chooser opens with an empty
            // list.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    File videoFile = new File(items.get(i).getPath());
                    // The authority is the package name, so it must match a declared FileProvider
                    // or this call throws.
                    Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), videoFile);
                    uris.add(contentUri);
                }
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Grants the receiving app read access to the content URIs.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Choose one..."));
            return true;
        } else if (item.getItemId() == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            adapter.hideCheckboxes();
            return true;
        }
        else if (item.getItemId() == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        }
        
        else if (item.getItemId() == R.id.action_select_all) {
        adapter.toggleSelectAll();
        return true;
    }
        
        // Reached only by items none of the branches above handle, since each of them returns.
        if (shouldShowAd(getActivity())) {
        if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
            SavedGrideViewActivity.interstitialAd.show();
        }
    }
        return super.onOptionsItemSelected(item);
}

    @Override
    public void onSelectionChanged(int position) {
        // Every selection change turns selection mode on, even one that leaves nothing selected.
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);

    }

    /**
     * The count is taken once; with 2 selected the message reads "Are you sure to delete 2 Video
     * ?".
     */
    public void confirmDelete() {
        int countSelected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                countSelected++;
            }
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirm");
        dialog.setMessage("Are you sure to delete " + countSelected + " Video ?");
        dialog.setCancelable(true);

        // Button views exist only once the dialog is shown, so they are colored in this listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                SavedVideosFragment.this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                SavedVideosFragment.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", (dialog, which) -> {
            // Files that fail to delete remain listed until the reload below.
            boolean failed = false;
            // i-- after a removal keeps the next item, now shifted into index i, from being
            // skipped.
            for (int i = 0; i < items.size(); i++) {
                String path = items.get(i).getPath();
                if (items.get(i).isSelected()) {
                    File file = new File(path);
                    if (file.delete()) {
                        items.remove(i);
                        menu.setGroupVisible(R.id.menuGroup1, false);
                        menu.setGroupVisible(R.id.menuGroup2, true);
                        adapter.notifyItemRemoved(i);
                        i--;
                    } else {
                        failed = true;
                    }
                }
            }
            if (shouldShowAd(getActivity())) {
                if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                    SavedGrideViewActivity.interstitialAd.show();
                }
            }

            // Rebuilds from disk, and except for onCreateView this is the only place the video
            // list is refreshed.
            setupRecycler();
            // The toast reports failure if any selected file could not be deleted.
            Toast.makeText(getContext(), failed ? "Something went wrong" : "Sucessfully deleted", Toast.LENGTH_SHORT).show();
            SavedVideosFragment.this.dialog.dismiss();
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> SavedVideosFragment.this.dialog.dismiss());

        dialog.show();
        // The window's gravity is set only after show.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    public void loadFiles() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            // Runs only when storage is mounted; otherwise folder keeps its earlier value, null on
            // first use.
            folder = new File(rootFolder + File.separator);
        }
        items = new ArrayList<>();
        if (folder != null && folder.isDirectory()) {
            // listFiles returns null on an I/O error, and the order it returns is not guaranteed.
            files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getAbsolutePath();
                    String name = files[i].getName();
                    // Each extension matches only as a case-sensitive suffix.
                    if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi") || name.endsWith(".mkv")) {
                        // Only the path is set on each video item; its name stays unset.
                        MediaItem item = new MediaItem();
                        item.setPath(path);
                        item.setSelected(false);
                        items.add(item);
                    }
                }
            }
        }
    }

    // Counts clicks; returns true and resets the counter once it has reached 13.
    public static boolean shouldShowAd(Context context) {
        // Starting from a stored 0, the first 13 calls return false; the 14th reads 13, resets to
        // 0 and returns true.
        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");
        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", 0);
            return true;

        } else {
            clickCount += 1;
            AppUtils.putInt(context, "clickCount", clickCount);
            return false;
        }
    }

    private void loadAd(View view){
        // Takes the view as a parameter because getView() is null until onCreateView returns.
        AdView adView = view.findViewById(R.id.adview);
        AdManager.loadBanner(getActivity(),adView);
    }

}
