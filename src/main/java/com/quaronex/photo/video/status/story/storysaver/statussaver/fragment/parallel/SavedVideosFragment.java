/*
 * Shows the video files in the same external-storage folder that SavedImagesFragment uses, as a
 * three-column grid, and lets the user share or delete the selected ones. setupRecycler runs from
 * onCreateView and after each confirmed delete: it rebuilds items through loadFiles and attaches a
 * new VideoAdapter. A selection change reported by the adapter turns on selection mode and shows
 * menuGroup1, and close, deletion or a reload bring back menuGroup2. Menu ids not handled in
 * onOptionsItemSelected, and each confirmed delete, count toward an interstitial ad through the
 * static shouldShowAd.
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
import android.widget.Button;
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
     * Set by onSelectionChanged and cleared by close or setupRecycler; onCreateOptionsMenu reads
     * it to restore the matching group.
     */
    boolean selectionMode;
    Menu menu;
    RecyclerView recyclerView;
    /**
     * Same folder the image fragment scans; this fragment keeps only the video extensions checked
     * in loadFiles.
     */
    File storageDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Parallel WhatsApp/");
    File directory;
    File[] files;
    /**
     * Replaced by each loadFiles call; share, the delete count and the delete loop read the
     * selected flags from this list.
     */
    ArrayList<MediaItem> items;
    VideoAdapter adapter;
    View view;
    AlertDialog dialog;

    public static SavedVideosFragment newInstance(int position) {
        SavedVideosFragment fragment = new SavedVideosFragment();
        Bundle args = new Bundle();
        // Reuses the image fragment's key, so both tab fragments store their position under one
        // name.
        args.putInt(SavedImagesFragment.TAB_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onCreateView sets view. Each call rereads the folder and replaces the
     * adapter, so the previous selection is lost and the menu leaves selection mode.
     */
    private void setupRecycler() {
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }
        loadFiles();
        recyclerView = view.findViewById(R.id.videoGridRecyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Built from freshly loaded items, so every video starts unselected after each call.
        adapter = new VideoAdapter(getActivity(), items, 999);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(this);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Needed so Android calls this fragment's options-menu methods.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_video_fragment, menu1);

        // Kept so that selection changes, close and delete can switch groups later.
        menu = menu1;
        // Restores the selection group if the menu is rebuilt while a selection is active.
        if (selectionMode) {
            menu.setGroupVisible(R.id.menuGroup1, true);
            menu.setGroupVisible(R.id.menuGroup2, false);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_saved_video, container, false);

        loadAd(view);
        setupRecycler();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            confirmDelete();
            return true;
        }
        if (id == R.id.action_share) {

            // With nothing selected, the list is empty and the chooser still opens.
            ArrayList<Uri> videos = new ArrayList<Uri>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    File file = new File(items.get(i).getPath());
                    // getUriForFile uses the package name as authority and throws
                    // IllegalArgumentException for paths the provider does not cover.
                    videos.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file));
                }
            }
            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);

            i.setType("video/*");
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videos);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "Choose one..."));
            return true;
        }
        // Unlike the image fragment, close returns here, so it never reaches the ad check;
        // hideCheckboxes resets the adapter's display.
        if (id == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;

            adapter.hideCheckboxes();
            return true;
        }
        if (id == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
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
        // Reached only by menu ids not matched above, so each such tap advances the shared click
        // counter.
        if (shouldShowAd(getActivity())) {

            if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                SavedGrideViewActivity.interstitialAd.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSelectionChanged(int position) {
        selectionMode = true;
        // The reported position is not used; any selection change puts the menu into selection
        // mode.
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }


    public void confirmDelete() {


        // Used only for the message; the Yes handler reads the selected flags again.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                count += 1;
            }
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirm");
        dialog.setMessage("Are you sure to delete " + count + " Video ?");
        dialog.setCancelable(true);

        // Button colours are set once the dialog is shown, because the buttons only exist from
        // then on.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));


                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });


        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Decrementing pos after a removal re-checks the item that shifted into that slot.
                // A failed delete keeps the item listed until the reload below.
                boolean failed = false;
                for (int pos = 0; pos < items.size(); pos++) {
                    String path = items.get(pos).getPath();
                    if (items.get(pos).isSelected()) {
                        File file = new File(path);
                        if (file.delete()) {
                            items.remove(pos);
                            // The menu returns to the normal group only after a file is actually
                            // removed.
                            menu.setGroupVisible(R.id.menuGroup1, false);
                            menu.setGroupVisible(R.id.menuGroup2, true);
                            adapter.notifyItemRemoved(pos);
                            pos--;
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
                // Reloading from disk brings back any file whose delete failed, now unselected,
                // and rebuilds the adapter.
                setupRecycler();
                Toast.makeText(getContext(), failed ? "Something went wrong" : "Sucessfully deleted", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }



        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }


    public void loadFiles() {
        // When storage is not mounted, directory keeps its earlier value, null on the first call,
        // which leaves the list empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            directory = new File(this.storageDir + File.separator);
        }
        items = new ArrayList<MediaItem>();
        if (directory != null && directory.isDirectory()) {
            files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getAbsolutePath();
                    String fname = files[i].getName();
                    // The extensions must end the name. All checks are case-sensitive.
                    if (fname.endsWith(".mp4") || fname.endsWith(".3gp") || fname.endsWith(".avi") || fname.endsWith(".mkv")) {
                        // Only the path and the selected flag are set on each item here.
                        MediaItem item = new MediaItem();
                        item.setPath(path);
                        item.setSelected(false);
                        items.add(item);
                    }
                }
            }
        }
    }


    /**
     * Static, so it needs only a Context. Starting from 0, reads of 0 to 12 store the count plus
     * one and return false. A read of 13 resets the count to 0 and returns true, which is every
     * fourteenth call. The counter lives under the same clickCount key as the image fragment's
     * copy, so taps in both fragments add to it.
     */
    public static boolean shouldShowAd(Context context) {


        int defaultCount = 13;
        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");
        if (clickCount >= defaultCount) {
            AppUtils.putInt(context, "clickCount", 0);


            return true;
        }

        AppUtils.putInt(context, "clickCount", clickCount + 1);

        return false;
    }

    /**
     * Loads a banner into the layout's adview through AdManager once for each onCreateView.
     */
    private void loadAd(View view) {
        AdView adView = view.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), adView);
    }

}
