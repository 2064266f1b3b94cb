/*
 * Lists video files ending in .mp4, .3gp, .avi or .mkv from one fixed folder on external storage
 * in a three-column grid, and lets the user share or delete a selection. onCreateView inflates the
 * layout, loads a banner and calls reloadGrid, which rebuilds mediaItems through loadFiles and
 * attaches a new VideoAdapter. The adapter's selection callback switches the options menu to
 * menuGroup1, and the delete and share actions act on the items marked selected in mediaItems, the
 * list shared with the adapter. shouldShowAd updates a stored click count, under the same key the
 * image fragment uses, to decide when the activity's interstitial may show.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.VideoAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Gets selection changes from VideoAdapter through onSelectionChanged once reloadGrid registers
 * it.
 */
public class SavedVideosFragment extends Fragment implements VideoAdapter.OnSelectionChangedListener {


    RecyclerView recyclerView;
    VideoAdapter adapter;
    Menu menu;
    boolean selectionMode;
    View rootView;
    /**
     * Same folder the image fragment scans; the two tabs differ only in which extensions they
     * accept.
     */
    File mediaDir = new File(Environment.getExternalStorageDirectory()+"/StorySaver/WhatsApp Business/");
    File[] files;
    ArrayList<MediaItem> mediaItems;
    File currentDir;
    /**
     * Kept in a field so the OnShowListener can recolour its buttons.
     */
    AlertDialog dialog;

    public static SavedVideosFragment newInstance(int tabPosition) {
        SavedVideosFragment fragment = new SavedVideosFragment();
        Bundle args = new Bundle();
        // The key comes from SavedImagesFragment, so both tabs store the tab position under one
        // name.
        args.putInt(SavedImagesFragment.TAB_POSITION_KEY, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView from onCreateView. The adapter is recreated because loadFiles replaces
     * mediaItems, so the selection state is lost and the menu leaves selection mode.
     */
    private void reloadGrid() {
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }
        loadFiles();
        // rootView must already be set by onCreateView, or this lookup cannot run.
        recyclerView = rootView.findViewById(R.id.videoGridRecyclerView);
        // The grid always has three columns.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new VideoAdapter(getActivity(), mediaItems, 999);

        recyclerView.setAdapter(adapter);
        // The listener has to be set on each new adapter, otherwise selections no longer change
        // the menu.
        adapter.setSelectionListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the menu for later group switches; menuGroup1 holds the selection actions and
     * menuGroup2 the normal ones, picked from selectionMode as it was when the menu was built.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_video_fragment, menu);
        this.menu = menu;

        if (selectionMode) {
            this.menu.setGroupVisible(R.id.menuGroup1, true);
            this.menu.setGroupVisible(R.id.menuGroup2, false);
        } else {
            super.onCreateOptionsMenu(menu,inflater);
            this.menu.setGroupVisible(R.id.menuGroup1, false);
            this.menu.setGroupVisible(R.id.menuGroup2, true);
        }

    }

    @Override
    public void onSelectionChanged(int position) {
        selectionMode = true;
        // Uses the menu field from onCreateOptionsMenu; each callback forces selection mode on,
        // whatever position is passed.
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }



    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_saved_video, container, false);
        loadAd(rootView);

        // Runs after rootView is assigned, because reloadGrid looks up the RecyclerView inside it.
        reloadGrid();


        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_delete) {
            confirmDelete();
            return true;
        } else if (i == R.id.action_share) {
            // One FileProvider content URI per selected file, with the package name as the
            // authority; the read grant flag lets the chosen app open them. An empty selection
            // still opens the chooser.
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int j = 0; j < mediaItems.size(); j++) {
                if (mediaItems.get(j).isSelected()) {
                    final File file = new File(mediaItems.get(j).getPath());
                    uris.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file));
                }
            }
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose one..."));
            return true;
        } else if (i == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());


            return true;
        } else if (i == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            // The adapter is told to hide its checkboxes, and this branch returns at once.
            adapter.hideCheckboxes();
            return true;
        }else if (i == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());


            return true;
        }else if (i == R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        }

        // Every handled action returns above, so only unknown item ids reach the ad check.
        if (shouldShowAd(getActivity())) {
            if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                SavedGrideViewActivity.interstitialAd.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    public void confirmDelete() {
        // The count only feeds the message; with three selected it reads "Are you sure to delete 3
        // Video ?".
        int count = 0;
        for (int i = 0; i < mediaItems.size(); i++) {
            if (mediaItems.get(i).isSelected()) {
                count++;
            }
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirm");
        dialog.setMessage("Are you sure to delete " + count + " Video ?");
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Buttons exist only after the dialog is shown, so they are coloured in onShow.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean failed = false;
                // Stepping i back after a removal re-checks the item that shifted into slot i.
                // With x, y selected at indices 0 and 1: x is removed, i drops to -1, the loop
                // raises it to 0, where y now sits.
                for (int i = 0; i < mediaItems.size(); i++) {

                    String path = mediaItems.get(i).getPath();
                    if (mediaItems.get(i).isSelected()) {
                        File file = new File(path);
                        if (file.delete()) {
                            mediaItems.remove(i);
                            menu.setGroupVisible(R.id.menuGroup1, false);
                            menu.setGroupVisible(R.id.menuGroup2, true);
                            adapter.notifyItemRemoved(i);
                            i--;
                        } else {
                            failed = true;
                        }
                    }

                }
                // A confirmed delete advances the shared click count.
                if (shouldShowAd(getActivity())) {
                    if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                        SavedGrideViewActivity.interstitialAd.show();
                    }
                }

                // Rebuilding from disk brings back files that failed to delete and clears the
                // selection.
                reloadGrid();
                Toast.makeText(getContext(), failed ? "Something went wrong" : "Sucessfully deleted", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Gravity is applied after show, once the window exists.
        dialog.getWindow().setGravity(Gravity.CENTER);


    }

    public void loadFiles() {

        // If storage is unmounted, currentDir keeps the folder from an earlier call and is still
        // scanned; before any successful call it is null and the list stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();

        } else {

            currentDir = new File(mediaDir + File.separator);

        }

        // A fresh list on each call, so an older adapter keeps the stale one.
        mediaItems = new ArrayList<MediaItem>();

        if (currentDir != null && currentDir.isDirectory()) {

            files = currentDir.listFiles();

            if (files != null) {

                String absolutePath;

                for (int i = 0; i < files.length; i++) {
                    absolutePath = files[i].getAbsolutePath();
                    String name = files[i].getName();
                    // Every extension must be a suffix. Every match is case-sensitive. The item
                    // name is not set here.
                    if(name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi") || name.endsWith(".mkv")) {
                        MediaItem item = new MediaItem();
                        item.setPath(absolutePath);
                        item.setSelected(false);
                        mediaItems.add(item);


                    }
                }


            }

        }


    }

    // Returns true on every 14th call and resets the stored click counter.
    public static boolean shouldShowAd(Context baseContext) {

        int clickCount = AppUtils.getInt(baseContext, "clickCount");
        AppUtils.getInt(baseContext, "defaultCount");
        if (clickCount >= 13) {
            AppUtils.putInt(baseContext, "clickCount", 0);
            return true;
        } else {
            AppUtils.putInt(baseContext, "clickCount", clickCount + 1);
            return false;
        }
    }

    private void loadAd(View view) {
        AdView mAdView = view.findViewById(R.id.adview);
        // The banner goes into the adview inside the given view, so it needs the inflated layout.
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);

    }



}
