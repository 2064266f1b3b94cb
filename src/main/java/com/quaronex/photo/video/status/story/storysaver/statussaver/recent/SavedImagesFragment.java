/*
 * Lists image files ending in .jpg, .png, .gif or .jpeg from one fixed folder on external storage
 * in a three-column grid, and lets the user share or delete a selection of them. onCreateView
 * inflates the layout, loads a banner and calls reloadGrid, which rebuilds mediaItems through
 * loadFiles and attaches a fresh ImageGridAdapter; onResume repeats the reload. A long press
 * switches the options menu to menuGroup1, and the delete and share actions then act on the items
 * marked selected in mediaItems, the list this fragment shares with the adapter. shouldShowAd
 * keeps a click count in stored settings and decides when the activity's interstitial may show.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.ImageGridAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives long presses through onItemLongClick once reloadGrid registers it with the adapter.
 */
public class SavedImagesFragment extends Fragment implements ImageGridAdapter.ItemLongClickListener {





    private RecyclerView recyclerView;
    private ImageGridAdapter imageAdapter;
    private ArrayList<MediaItem> mediaItems;
    private File currentDir;
    private View rootView;
    private boolean selectionMode;
    private Menu menu;
    /**
     * Folder that loadFiles scans; only its direct children are listed, not its subfolders.
     */
    private File mediaDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/WhatsApp Business/");
    /**
     * Last listing from loadFiles, which also holds files whose extension is not accepted.
     */
    private File[] files;
    /**
     * notifyUriSelected forwards to this listener only when it is non-null.
     */
    private UriListener listener;
    private Context context;
    /**
     * Kept in a field so the OnShowListener can reach the dialog's buttons once it is on screen.
     */
    private AlertDialog dialog;

    /**
     * Stores the tab position under TAB_POSITION_KEY, as SavedVideosFragment does.
     */
    public static SavedImagesFragment newInstance(int tabPosition) {
        SavedImagesFragment fragment = new SavedImagesFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION_KEY, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The application context is taken here, so the fragment must already be attached to an
        // activity when onCreate runs.
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);

    }

    /**
     * Stores the menu in a field, because reloadGrid, onItemLongClick and the delete handler
     * switch its groups later. menuGroup1 holds the selection actions and menuGroup2 the normal
     * ones, picked from selectionMode as it was when the menu was built.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_images_fragment, menu);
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

    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        // rootView must be set before reloadGrid runs, since reloadGrid looks up the RecyclerView
        // inside it.
        rootView = inflater.inflate(R.layout.fragment_saved_images, container, false);
        loadAd(rootView);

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
            // Builds one content URI per selected item through FileProvider, using the package
            // name as the authority; with nothing selected the chooser still opens with an empty
            // list. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read those URIs.
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int j = 0; j < mediaItems.size(); j++) {
                if (mediaItems.get(j).isSelected()) {
                    final File file = new File(mediaItems.get(j).getPath());
                    uris.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file));
                }
            }
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose one..."));
            return true;
        } else if (i == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());

            return true;
        } else if (i == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        } else if (i == R.id.action_select_all) {
           imageAdapter.toggleSelectAll();
            return true;
        } else if (i == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            imageAdapter.deselectAll();
        }

        // Reached only by the close action and by item ids not handled above; each pass advances
        // the shared click count.
        if (shouldShowAd(getActivity())) {
            if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                SavedGrideViewActivity.interstitialAd.show();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    public void onResume() {

        // Rescans the folder so files added or removed while the fragment was hidden appear; any
        // selection made before is dropped.
        reloadGrid();
        super.onResume();
    }

    public void notifyUriSelected(Uri uri) {
        if (listener != null) {
            listener.onSelected(uri);
        }
    }

    /**
     * Needs rootView, so it may only run after onCreateView. A new adapter is made each time
     * because loadFiles replaces mediaItems, and any current selection is dropped, so the menu
     * leaves selection mode too.
     */
    public void reloadGrid() {
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }
        loadFiles();

        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);
        // The grid always has three columns.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        imageAdapter = new ImageGridAdapter(getActivity(), mediaItems, 387);

        recyclerView.setAdapter(imageAdapter);
        // The listener has to be set again on every new adapter, otherwise long presses no longer
        // reach onItemLongClick.
        imageAdapter.setListener(this);

    }

    @Override
    public void onItemLongClick(int position) {
        selectionMode = true;
        // Uses the menu field set in onCreateOptionsMenu.
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    public void loadFiles() {

        // When storage is not mounted, currentDir keeps the folder from an earlier successful
        // call, which is then scanned anyway; on the first call it stays null and the list ends up
        // empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();

        } else {

            currentDir = new File(mediaDir + File.separator);

        }

        // A new list is made on each call, so an adapter built from the old list no longer sees
        // the items.
        mediaItems = new ArrayList<MediaItem>();

        if (currentDir != null && currentDir.isDirectory()) {

            files = currentDir.listFiles();

            if (files != null) {

                String absolutePath;

                for (int i = 0; i < files.length; i++) {
                    absolutePath = files[i].getAbsolutePath();
                    String name = files[i].getName();
                    // Suffix matches are case-sensitive, so "photo.JPG" is skipped. Items keep the
                    // order listFiles returns, which File does not guarantee.
                    if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpeg")) {

                        MediaItem item = new MediaItem();
                        item.setPath(absolutePath);
                        item.setName(name);
                        item.setSelected(false);
                        mediaItems.add(item);


                    }
                }


            }

        }


    }


    public void confirmDelete() {
        // Counts selected items for the message only; with two selected it reads "Are you sure to
        // delete 2 Images ?".
        int count = 0;
        for (int i = 0; i < mediaItems.size(); i++) {
            if (mediaItems.get(i).isSelected()) {
                count++;
            }
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirm");
        dialog.setMessage("Are you sure to delete " + count + " Images ?");
        dialog.setCancelable(true);
        // getButton returns the buttons only once the dialog is shown, so their colour is set in
        // onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean failed = false;
                // After a removal, i is stepped back so the item that moved into slot i is checked
                // too. With items a, b, c and b, c selected: b at index 1 is removed, i drops to
                // 0, the loop raises it to 1, where c now sits and is removed in turn.
                for (int i = 0; i < mediaItems.size(); i++) {

                    String path = mediaItems.get(i).getPath();
                    if (mediaItems.get(i).isSelected()) {
                        File file = new File(path);
                        // A file that fails to delete stays in the list until the reload below.
                        if (file.delete()) {
                            mediaItems.remove(i);
                            menu.setGroupVisible(R.id.menuGroup1, false);
                            menu.setGroupVisible(R.id.menuGroup2, true);
                            imageAdapter.notifyItemRemoved(i);
                            i--;
                        } else {
                            failed = true;
                        }
                    }

                }
                // A confirmed delete counts as one click toward the interstitial.
                if (shouldShowAd(getActivity())) {
                    if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                        SavedGrideViewActivity.interstitialAd.show();
                    }
                }

                // The reload rebuilds the list from disk, so files that failed to delete show
                // again and the selection is cleared.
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
        // Gravity is set after show, once the dialog's window exists.
        dialog.getWindow().setGravity(Gravity.CENTER);


    }

    // Returns true on every 14th call and resets the stored click counter.
    public boolean shouldShowAd(Context baseContext) {

        // Each call reads and writes the same "clickCount" key that SavedVideosFragment uses, so
        // clicks in both tabs add to one count. From 0, calls one to thirteen store 1 to 13 and
        // return false; the fourteenth reads 13, stores 0 and returns true.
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
        // The banner goes into the adview found in the given root view, so it must be called on
        // the inflated layout.
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);
    }


    /**
     * Argument key for the tab position, also used by SavedVideosFragment.newInstance.
     */
    public static final String TAB_POSITION_KEY = "tab_position";


    /**
     * Callback that notifyUriSelected forwards a chosen URI to.
     */
    public interface UriListener {
        void onSelected(Uri uri);
    }
}
