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
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.VideoAdapter;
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

public class RecentVideosFragment extends Fragment implements VideoAdapter.OnSelectionChangedListener {
    ArrayList<MediaItem> items;
    VideoAdapter adapter;
    RecyclerView recyclerView;
    View rootView;
    AlertDialog confirmDialog;
    /**
     * Set by onSelectionChanged and cleared by close or the Yes button; onCreateOptionsMenu reads
     * it to choose the visible group.
     */
    boolean selectionMode;
    Menu menu;
    /**
     * These paths match the image fragment's, so saved images and videos land in one folder.
     */
    File sourceDir = new File(Environment.getExternalStorageDirectory() + "/GBWhatsApp/Media/.Statuses/");
    File saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/GBWhatsApp/");
    File statusDir;
    File[] files;

    public static RecentVideosFragment newInstance(int tabPosition) {
        RecentVideosFragment fragment = new RecentVideosFragment();
        Bundle args = new Bundle();
        // Stores the tab position under the key that RecentImagesFragment defines.
        args.putInt(RecentImagesFragment.TAB_POSITION_KEY, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView() {
        loadVideos();
        recyclerView = rootView.findViewById(R.id.videoGridRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // loadVideos must run first, because it creates items; the adapter keeps that list object.
        adapter = new VideoAdapter(getActivity(), items, 888);
        recyclerView.setAdapter(adapter);
        // Registering this fragment routes the adapter's selection changes to onSelectionChanged.
        adapter.setSelectionListener(this);
    }

    @Override
    public void onSelectionChanged(int position) {
        // Shows menuGroup1 and hides menuGroup2 on every change; the position argument is not
        // used.
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // items is not created here; loadVideos builds a new list each time it runs.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's inflater, then sets group visibility from selectionMode.
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_video_fragment, menu);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent_video, container, false);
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
        // Download, rate, close, share-app and select-all all return early, so only share reaches
        // the counter below. In the image fragment, close also falls through.
        if (itemId == R.id.action_download) {
            confirmSave();
            return true;
        }
        if (itemId == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
            return true;
        } else if (itemId == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            adapter.hideCheckboxes();
            return true;
        } else if (itemId == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        } else if (itemId == R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        }
        else if (itemId == R.id.action_share) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    File file = new File(items.get(i).getPath());
                    // The authority is the package name, so getUriForFile throws unless a provider
                    // with that authority is declared.
                    Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
                    uris.add(contentUri);
                }
            }
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_name));
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With no videos selected, the chooser still opens with an empty stream list.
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
        // Clears the list owned by RecentImagesFragment, dropping any names an image save left
        // there.
        RecentImagesFragment.selectedNames.clear();
        int selectedCount = 0;
        String selectedFileName;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selectedCount++;
                // Example: "/…/.Statuses/v1.mp4" gives "v1.mp4", which copyRecursive joins back
                // onto sourceDir.
                selectedFileName = items.get(i).getPath().substring(items.get(i).getPath().lastIndexOf("/") + 1);
                RecentImagesFragment.selectedNames.add(selectedFileName);
            }
        }
        confirmDialog = new AlertDialog.Builder(getActivity()).create();
        confirmDialog.setTitle("Confirm");
        confirmDialog.setMessage("Are you sure to save " + selectedCount + " videos ?");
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
                    // The copy runs before the counter check, so an IOException skips the counter
                    // update and shows an error toast. The checkboxes are still hidden.
                    copyRecursive(sourceDir, saveDir);
                    if (shouldShowInterstitial(getActivity())) {
                        if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                            RecentGrideViewActivity.interstitialAd.show();
                        }
                    }
                    Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                adapter.hideCheckboxes();
                // These lines run on both success and failure, so after Yes the default menu group
                // is always back and selectionMode is false.
                menu.setGroupVisible(R.id.menuGroup1, false);
                menu.setGroupVisible(R.id.menuGroup2, true);
                selectionMode = false;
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

    public void loadVideos() {
        String filePath, fileName;
        // If storage is not mounted, statusDir keeps its earlier value; on a first call that is
        // null, and the list stays empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            statusDir = new File(sourceDir + File.separator);
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        // A new list on every call. A later call would not change the list the adapter already
        // holds.
        items = new ArrayList<>();
        if (statusDir != null && statusDir.isDirectory()) {
            // listFiles returns null on an I/O error, and its order is unspecified.
            files = statusDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    filePath = files[i].getAbsolutePath();
                    fileName = files[i].getName();
                    // Every extension must end the name; all matches are case-sensitive. Only the
                    // path is set, and confirmSave derives the name from it.
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp") || fileName.endsWith(".avi") || fileName.endsWith(".mkv")) {
                        MediaItem item = new MediaItem();
                        item.setPath(filePath);
                        item.setSelected(false);
                        items.add(item);
                    }
                }
            }
        }
    }

    public void copyRecursive(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists()) {
                // The result of mkdirs is ignored; a folder that cannot be created makes
                // FileOutputStream throw.
                target.mkdirs();
            }
            // Each name is joined to source and copied by the recursive call. A missing name makes
            // FileInputStream throw, which stops the loop and leaves earlier copies in place.
            for (int i = 0; i < RecentImagesFragment.selectedNames.size(); i++) {
                File fileToCopy = new File(source, RecentImagesFragment.selectedNames.get(i));
                File targetFile = new File(target, RecentImagesFragment.selectedNames.get(i));
                copyRecursive(fileToCopy, targetFile);
            }
            // After the names are processed, a loaded interstitial is shown without consulting the
            // counter. On Yes, the counter check in confirmSave runs after this.
            if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                RecentGrideViewActivity.interstitialAd.show();
            }
        } else {
            // try-with-resources closes both streams even when a read or write throws, and an
            // existing target is truncated.
            try (final InputStream in = new FileInputStream(source);
                 final OutputStream out = new FileOutputStream(target)) {
//             Copy the bits from InputStream to OutputStream
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Same fourteen-call cycle and "clickCount" key as in RecentImagesFragment: a stored 13 resets
     * to 0 and returns true; any lower value is incremented and returns false.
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
        // Loads a banner through AdManager into the adview of the inflated layout.
        final AdView adView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), adView);
    }
}
