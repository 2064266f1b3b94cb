/*
 * Shows a list of media items as round thumbnails, each loaded by Glide from the item's path, and
 * turns a tap on a row into an activity launch. onBindViewHolder reads the item at the row's
 * position, loads its image and shows the play icon when isGallery is false. It then installs a
 * click listener that first advances a stored tap count through shouldShowInterstitial and then
 * builds an intent whose target and extras depend on isGallery.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.VideoPlayer;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Binds MediaItem entries to circular thumbnails. isGallery decides whether the play icon shows
 * and whether a tap opens RecentImageGalleryActivity or VideoPlayer.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Held by reference, not copied; getItemCount reads its size on every call, so changes made
     * through the caller's reference appear after a notify call.
     */
    ArrayList<MediaItem> images;
    Intent intent;
    String title;
    private OnItemClickListener listener;
    private Context context;
    Boolean isGallery;

    @Override
    public int getItemCount() {
        // The one-argument constructor leaves images null, so such an adapter reports zero rows.
        return images != null ? images.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView attach the row view itself; the
        // parent supplies the context for the inflater.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_image_recyler_view, parent, false);
        ImageViewHolder myViewHolder = new ImageViewHolder(v);

        return myViewHolder;

    }

    /**
     * isGallery must be non-null, since onBindViewHolder unboxes it both for the icon and inside
     * the click handler.
     */
    public ImageAdapter(Context context, ArrayList<MediaItem> images, Boolean isGallery) {
        this.context = context;
        this.images = images;
        this.isGallery = isGallery;

    }

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, final int position) {

        final MediaItem model = images.get(position);
        final String path = model.getPath();
        final String name = model.getName();


        Glide.with(context)
                .load(path).into(holder.thumbnail);

        if (!isGallery) {
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the branch, so every tap advances the count, whichever activity
                // opens next.
                shouldShowInterstitial(context);
                if (isGallery) {
                    // Gallery taps pass the file name, the row index captured at bind time, and
                    // type true.
                    intent = new Intent(context, RecentImageGalleryActivity.class);
                    intent.putExtra("fileName", name);
                    intent.putExtra("filePosition", position);
                    intent.putExtra("type", true);

                } else {
                    intent = new Intent(context, VideoPlayer.class);
                    // Video taps pass only the path, read from the list again at click time.
                    intent.putExtra("VplayPath", images.get(position).getPath());
                }

                context.startActivity(intent);
            }
        });


    }

    /**
     * With a stored count of 15 or more, the count goes back to 0 and the method returns true; a
     * lower count is stored as count + 1 and the method returns false. Starting from 0, if
     * AppUtils returns the value last written, calls one to fifteen return false and the sixteenth
     * returns true.
     */
    public boolean shouldShowInterstitial(Context context) {
        int clickCount = AppUtils.getInt(context,"clickCount");
        AppUtils.getInt(context, "defaultCount");
        if (clickCount >= 15){
            AppUtils.putInt(context,"clickCount",0);
            return true;
        } else {
            AppUtils.putInt(context,"clickCount",clickCount+1);
            return false;
        }
    }


    class ImageViewHolder extends RecyclerView.ViewHolder {
        CircleImageView thumbnail;
        ImageView playIcon;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.imgProfile);
            playIcon = itemView.findViewById(R.id.imgPlay);


        }
    }

}
