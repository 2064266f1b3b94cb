/*
 * Lists the image files in one fixed folder on external storage as a three-column grid and lets
 * the user select, share or delete them from the options menu. loadFiles rebuilds the items list
 * from a folder listing, and setupRecycler gives that list to a new adapter. The share and delete
 * handlers then read each item's selected flag from that same list. A long press shows menu group
 * 1 (selection actions) in place of group 2, and the close item switches back. Some menu taps and
 * every confirmed delete go through shouldShowAd, a stored click counter that decides when the
 * host activity's interstitial ad may appear.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.ImageGridAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedImagesFragment extends Fragment
        implements ImageGridAdapter.ItemLongClickListener {
    /**
     * Built once, when the fragment object is constructed; loadFiles reads it on every refresh.
     */
    File rootFolder = new File(Environment.getExternalStorageDirectory()
            + "/StorySaver/GBWhatsApp/");
    View view;
    RecyclerView recyclerView;
    /**
     * Replaced by a new list on every loadFiles call, including when the folder cannot be read, so
     * the grid is then empty.
     */
    ArrayList<MediaItem> items;
    ImageGridAdapter adapter;
    public static final String TAB_POSITION = "tab_position";
    private UriListener listener;
    AlertDialog dialog;
    File[] files;
    /**
     * Keeps the value from the last call made while storage was mounted; it stays null if storage
     * was never mounted.
     */
    File folder;
    /**
     * Set by a long press and cleared by setupRecycler or close; onCreateOptionsMenu reads it to
     * pick the matching group when the menu is rebuilt.
     */
    boolean selectionMode;
    Menu menu;
    Context context;

    public SavedImagesFragment() {
    }

    /**
     * The position goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static SavedImagesFragment newInstance(int position) {
        SavedImagesFragment fragment = new SavedImagesFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards the uri only when a listener is set; otherwise the call does nothing.
     */
    public void notifyUriSelected(Uri uri) {
        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }

    /**
     * Each call reads the folder again and builds a new adapter, so any selection is dropped and
     * the menu leaves selection mode. Needs view, so it can only run after onCreateView has
     * inflated it. On first display it runs twice, from onCreateView and then from onResume.
     */
    public void setupRecycler() {
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }

        loadFiles();
        recyclerView = view.findViewById(R.id.imgGridRecyclerView);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(glm);
        recyclerView.setHasFixedSize(true);
        adapter = new ImageGridAdapter(getActivity(), items, 387);
        recyclerView.setAdapter(adapter);
        // Registered on each new adapter so long presses reach onItemLongClick.
        adapter.setListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
        // Stores the application context, which outlives the activity.
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_images_fragment, menu);
        // Kept so setupRecycler, long press, close and delete can switch groups later without
        // rebuilding the menu.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_saved_images, container, false);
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
        // Only opens the dialog; files are deleted only when the user taps Yes.
        if (item.getItemId() == R.id.action_delete) {
            confirmDelete();
            return true;
        } else if (item.getItemId() == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            ArrayList<Uri> uris = new ArrayList<>();

            // Only selected items become content URIs. If none are selected, the chooser still
            // opens with an empty stream list.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    File imageFile = new File(items.get(i).getPath());
                    // The authority is the package name, so a FileProvider must be declared under
                    // that same authority or this call throws.
                    Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), imageFile);
                    uris.add(contentUri);
                }
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Lets the chosen app read the content URIs without holding storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Choose one..."));
            return true;
        } else if (item.getItemId() == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        } else if (item.getItemId() == R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        } else if (item.getItemId() == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            adapter.deselectAll();
        }

        // The counter ticks even when no ad is loaded; a call that returns true resets it whether
        // or not the ad is shown.
        if (shouldShowAd(getActivity())) {
            if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                SavedGrideViewActivity.interstitialAd.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Rereads the folder each time the fragment resumes, so files added or removed elsewhere
        // show up, and any selection is lost.
        setupRecycler();
        super.onResume();
    }

    @Override
    public void onItemLongClick(int position) {
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }


    public interface UriListener {
        void onUriSelected(Uri uri);
    }

    public void loadFiles() {

        // When storage is not mounted, the toast appears and folder keeps its earlier value.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            folder = new File(rootFolder + File.separator);
        }
        items = new ArrayList<>();
        if (folder != null && folder.isDirectory()) {
            // listFiles returns null on an I/O error, and its order is not guaranteed, so grid
            // order may differ between refreshes.
            files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getAbsolutePath();
                    String name = files[i].getName();
                    // These matches are case-sensitive, so a name ending in ".JPG" is skipped.
                    if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpeg")) {
                        MediaItem item = new MediaItem();
                        item.setPath(path);
                        item.setName(name);
                        item.setSelected(false);
                        items.add(item);


                    }
                }
            }
        }
    }

    /**
     * The count is fixed when the dialog is built. With 3 selected, the message reads "Are you
     * sure to delete 3 Images ?".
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
        dialog.setMessage("Are you sure to delete " + countSelected + " Images ?");
        dialog.setCancelable(true);
        // Dialog buttons exist only after show, so they are recolored in the show listener and not
        // here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                SavedImagesFragment.this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                SavedImagesFragment.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", (dialog, which) -> {
            // Files that fail to delete stay in the list until the reload below.
            boolean failed = false;
            // After a removal, i-- makes the loop look again at the index the next item has moved
            // into. With A and B both selected, A is removed at 0, B moves to 0, i goes to -1 then
            // back to 0, and B is checked.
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

            // Rebuilds from disk, so the grid matches the folder whatever the loop removed.
            setupRecycler();
            // failed is true if any selected file's delete returned false.
            Toast.makeText(getContext(), failed ? "Something went wrong" : "Sucessfully deleted", Toast.LENGTH_SHORT).show();
            SavedImagesFragment.this.dialog.dismiss();
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> SavedImagesFragment.this.dialog.dismiss());

        dialog.show();
        // The gravity is set on the dialog's window after it has been shown.
        dialog.getWindow().setGravity(Gravity.CENTER);

    }


    // Counts clicks; returns true and resets the counter once it has reached 13.
    public boolean shouldShowAd(Context context) {
        // Starting from a stored 0, calls 1 to 13 return false and store 1 to 13; call 14 reads
        // 13, stores 0 and returns true, so an ad is allowed on every 14th call.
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
    private void loadAd(View view) {
        // Uses the view passed in, because getView() is still null while onCreateView runs.
        AdView adView = view.findViewById(R.id.adview);
        AdManager.loadBanner(getActivity(),adView);

    }
}
