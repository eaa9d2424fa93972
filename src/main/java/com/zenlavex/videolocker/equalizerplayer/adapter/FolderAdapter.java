/*
 * Shows a RecyclerView list of folder rows and ad rows. The row type comes from each VideoItem's
 * getType value: 1 is a folder, and any other value is an ad. Folder rows are bound inside a
 * Handler post, so their text and click handler are set on a later pass of the main looper, not
 * during onBindViewHolder itself. Tapping a folder starts VideoListActivity with the folder name
 * as the FolderName extra. Each ad row starts loading a native banner into its layoutListAds
 * container when its view holder is created.
 */
package com.zenlavex.videolocker.equalizerplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.videolocker.equalizerplayer.R;
import com.zenlavex.videolocker.equalizerplayer.VideoListActivity;
import com.zenlavex.videolocker.equalizerplayer.Utils.BannerAds;
import com.zenlavex.videolocker.equalizerplayer.model.VideoItem;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_AD = 2;

    private Activity activity;
    /**
     * The caller's list is used directly and positions index into it, so any change needs a
     * matching notify call before the next layout.
     */
    private ArrayList<VideoItem> folders;

    public FolderAdapter(Activity activity, ArrayList<VideoItem> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public int getItemViewType(int position) {
        if (folders.get(position).getType() == 1) {
            return TYPE_FOLDER;
        }
        return TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folderlist, parent, false);
            return new FolderViewHolder(view);
        } else if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            // Reached only if getItemViewType returns a value other than its two constants.
            throw new RuntimeException("The type has to be ONE or TWO");
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == TYPE_FOLDER) {
            // The posted work and the click listener use the position captured at bind time, so
            // they read whatever item sits at that index when they run.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FolderViewHolder viewHolder = (FolderViewHolder) holder;

                    ImageView folderThumb = viewHolder.itemView.findViewById(R.id.folderThumb);
                    TextView folderNameTxt = viewHolder.itemView.findViewById(R.id.folderName);
                    TextView totalVideoTxt = viewHolder.itemView.findViewById(R.id.totalVideo);
                    RelativeLayout folderLayout = viewHolder.itemView.findViewById(R.id.folderLayout);
                    LinearLayout lineView = viewHolder.itemView.findViewById(R.id.lineView);
                    // The divider is hidden only on the last row; with 5 items, that is position
                    // 4.
                    if (folders.size() - 1 == position) {
                        lineView.setVisibility(View.GONE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    folderNameTxt.setText(folders.get(position).getFolderName());

                    // The count is a string, so only exactly "1" gets the singular: "1" gives "1
                    // video" and "3" gives "3 videos".
                    if (folders.get(position).getVideoCount().equals("1")) {
                        totalVideoTxt.setText(folders.get(position).getVideoCount() + " video");
                    } else {
                        totalVideoTxt.setText(folders.get(position).getVideoCount() + " videos");
                    }

                    folderThumb.setImageResource(R.drawable.ic_folder);

                    folderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            activity.startActivity(new Intent(activity, VideoListActivity.class).putExtra("FolderName", folders.get(position).getFolderName()));
                        }
                    });
                }
            });
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        FolderViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
            RelativeLayout layoutAds = itemView.findViewById(R.id.layoutListAds);
            // Loading starts when the holder is created, not on bind, so a recycled ad holder
            // keeps its banner and a new request is made only for each new holder.
            BannerAds.loadNativeBanner(activity, layoutAds);
        }
    }
}
