package com.zenlavex.videolocker.equalizerplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlavex.videolocker.equalizerplayer.HiddenVideoActivity;
import com.zenlavex.videolocker.equalizerplayer.MainActivity;
import com.zenlavex.videolocker.equalizerplayer.MyApplication;
import com.zenlavex.videolocker.equalizerplayer.PlayerActivity;
import com.zenlavex.videolocker.equalizerplayer.R;
import com.zenlavex.videolocker.equalizerplayer.Utils.FileDeleteTask;
import com.zenlavex.videolocker.equalizerplayer.model.VideoItem;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for a list that mixes video rows (type 1) with every other row, which shows the ads
 * layout. The selection is kept twice: in each VideoItem's flag and in
 * MyApplication.selectedVideos. Every change must update both.
 */
public class VideoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is static and replaced by each new adapter, so only the most recently constructed
     * adapter receives these messages.
     */
    public static Handler updateHandler;
    private Activity activity;
    private ArrayList<VideoItem> videos;
    private ArrayList<VideoItem> videosCopy;
    private Handler handler;
    private boolean selectionMode;

    public VideoListAdapter2(Activity Activity, ArrayList<VideoItem> arrayList, Handler handler) {
        this.activity = Activity;
        this.videos = arrayList;
        // This is a separate list taken at construction. Later changes to videos do not appear in
        // it.
        this.videosCopy = new ArrayList(arrayList);
        this.handler = handler;
        // what == 100 selects every video item; any other message clears the selection
        updateHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                int z = 0;
                if (message.what == 100) {
                    VideoListAdapter2.this.selectionMode = true;
                    // Clearing first keeps the global list free of duplicates when select-all runs
                    // again.
                    MyApplication.selectedVideos.clear();
                    while (z < VideoListAdapter2.this.videos.size()) {
                        // Only video rows are selected. Other rows never enter the selection.
                        if (((VideoItem) VideoListAdapter2.this.videos.get(z)).getType() == 1) {
                            ((VideoItem) VideoListAdapter2.this.videos.get(z)).setSelected(true);
                            MyApplication.selectedVideos.add(VideoListAdapter2.this.videos.get(z));
                            VideoListAdapter2.this.notifyItemChanged(z);
                        }
                        z++;
                    }
                } else {
                    while (z < VideoListAdapter2.this.videos.size()) {
                        if (((VideoItem) VideoListAdapter2.this.videos.get(z)).isSelected()) {
                            ((VideoItem) VideoListAdapter2.this.videos.get(z)).setSelected(false);
                            VideoListAdapter2.this.notifyItemChanged(z);
                        }
                        z++;
                    }
                    VideoListAdapter2.this.selectionMode = false;
                    // This replaces the shared list object instead of clearing it. Anything still
                    // holding the old list keeps its old contents.
                    MyApplication.selectedVideos = new ArrayList();
                    // The activity is told after every row has been cleared, so it sees an empty
                    // selection.
                    HiddenVideoActivity.selectionHandler.sendMessage(new Message());
                }
                // Returning false leaves the message unhandled by this callback, so
                // Handler.handleMessage still runs afterwards.
                return false;
            }
        });
    }

    /**
     * Any type other than 1 maps to 2, so the exception in onCreateViewHolder is reached only if
     * this mapping changes.
     */
    public int getItemViewType(int i) {
        return ((VideoItem) this.videos.get(i)).getType() == 1 ? 1 : 2;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        if (i == 1) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_videolist, viewGroup, false);
            return new VideoViewHolder(inflate);
        } else if (i == 2) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ads, viewGroup, false);
            return new AdsViewHolder(inflate);
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        // Non-video rows show a fixed layout and need no binding.
        if (holder.getItemViewType() == 1) {
            // Binding is posted to this thread's looper, so the row is filled after
            // onBindViewHolder returns. The listeners below keep the bind-time index i and act on
            // whatever item sits there when clicked, so any insert or removal must be followed by
            // a rebind.
            new Handler().post(new Runnable() {
                public void run() {
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    final ImageView imageView = videoViewHolder.itemView.findViewById(R.id.videoThumb);
                    final ImageView imageView2 = videoViewHolder.itemView.findViewById(R.id.videolistmoreOption);
                    TextView textView = videoViewHolder.itemView.findViewById(R.id.videoName);
                    TextView textView2 = videoViewHolder.itemView.findViewById(R.id.videoSize);
                    TextView textView3 = videoViewHolder.itemView.findViewById(R.id.videoDuration);
                    RelativeLayout relativeLayout = videoViewHolder.itemView.findViewById(R.id.videoLayout);
                    RelativeLayout relativeLayout2 = videoViewHolder.itemView.findViewById(R.id.selectLayout);
                    Glide.with(VideoListAdapter2.this.activity).load(((VideoItem) VideoListAdapter2.this.videos.get(i)).getPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
                    textView.setText(((VideoItem) VideoListAdapter2.this.videos.get(i)).getName());
                    // Size must be a decimal string. Unlike the duration below, a parse failure
                    // here is not caught.
                    textView2.setText(VideoListAdapter2.this.formatSize(Long.parseLong(((VideoItem) VideoListAdapter2.this.videos.get(i)).getSize())));
                    // A missing or non-numeric duration shows none.
                    try {
                        textView3.setText(VideoListAdapter2.this.formatDuration(Long.parseLong(((VideoItem) VideoListAdapter2.this.videos.get(i)).getDuration())));
                    } catch (Exception unused) {
                        textView3.setText("");
                    }
                    // Both branches are needed because views are recycled. Without the GONE
                    // branch, an unselected row could keep the overlay from an earlier item.
                    if (((VideoItem) VideoListAdapter2.this.videos.get(i)).isSelected()) {
                        relativeLayout2.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayout2.setVisibility(View.GONE);
                    }
                    relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View view) {
                            // A long press enters selection mode and marks this row (added to
                            // the selection unless it is there already), and the activity is
                            // told that a selection has started. It is consumed, so no click
                            // follows to toggle the row back off.
                            VideoListAdapter2.this.selectionMode = true;
                            if (!((VideoItem) VideoListAdapter2.this.videos.get(i)).isSelected()) {
                                MyApplication.selectedVideos.add(VideoListAdapter2.this.videos.get(i));
                            }
                            ((VideoItem) VideoListAdapter2.this.videos.get(i)).setSelected(true);
                            VideoListAdapter2.this.notifyItemChanged(i);
                            HiddenVideoActivity.selectionHandler.sendMessage(new Message());
                            return true;
                        }
                    });
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // In selection mode a tap toggles the row. Otherwise it opens the
                            // player at this position.
                            if (VideoListAdapter2.this.selectionMode) {
                                if (((VideoItem) VideoListAdapter2.this.videos.get(i)).isSelected()) {
                                    MyApplication.selectedVideos.remove(VideoListAdapter2.this.videos.get(i));
                                    ((VideoItem) VideoListAdapter2.this.videos.get(i)).setSelected(false);
                                    VideoListAdapter2.this.notifyItemChanged(i);
                                } else {
                                    MyApplication.selectedVideos.add(VideoListAdapter2.this.videos.get(i));
                                    ((VideoItem) VideoListAdapter2.this.videos.get(i)).setSelected(true);
                                    VideoListAdapter2.this.notifyItemChanged(i);
                                }
                            } else {
                                // The player gets the full list, including non-video rows, so that
                                // "position" indexes it the same way this adapter does.
                                MyApplication.allVideos.clear();
                                MyApplication.allVideos.addAll(VideoListAdapter2.this.videos);
                                Intent intent = new Intent(VideoListAdapter2.this.activity, PlayerActivity.class);
                                intent.setAction("New");
                                intent.putExtra("position", i);
                                VideoListAdapter2.this.activity.startActivity(intent);
                            }
                            // This also runs after the player is launched, whenever the selection
                            // is empty. The activity is told that selection mode is off.
                            if (MyApplication.selectedVideos.size() == 0) {
                                VideoListAdapter2.this.selectionMode = false;
                                MyApplication.selectedVideos.clear();
                                HiddenVideoActivity.selectionHandler.sendMessage(new Message());
                            }
                        }
                    });
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            VideoListAdapter2.this.showItemMenu(((VideoItem) VideoListAdapter2.this.videos.get(i)).getPath(), i, imageView2);
                        }
                    });
                }
            });
        }
    }

    public int getItemCount() {
        return this.videos.size();
    }

    @SuppressLint({"DefaultLocale"})
    private String formatDuration(long j) {
        // This formats as hours:minutes:seconds with hours not wrapped at 24. For example,
        // 3,725,000 ms gives "01:02:05" and 90,000,000 ms gives "25:00:00".
        return String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours(j)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(j) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(j))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(j) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(j)))});
    }

    /**
     * This uses 1024-based units and picks the largest one whose value is strictly above 1. For
     * example, 1,572,864 bytes gives "1.50 mb", while exactly 1024 bytes gives "1024.00 b".
     * DecimalFormat uses the default locale, so the decimal separator can be a comma.
     */
    private String formatSize(long j) {
        double d = (double) j;
        double kb = d / 1024.0d;
        double mb = kb / 1024.0d;
        double gb = mb / 1024.0d;
        double tb = gb / 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (tb > 1.0d) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(decimalFormat.format(tb));
            stringBuilder.append(" tb");
            return stringBuilder.toString();
        } else {
            if (gb > 1.0d) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(decimalFormat.format(gb));
                stringBuilder2.append(" gb");
                return stringBuilder2.toString();
            }
            if (mb > 1.0d) {
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append(decimalFormat.format(mb));
                stringBuilder3.append(" mb");
                return stringBuilder3.toString();
            }
            if (kb > 1.0d) {
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append(decimalFormat.format(kb));
                stringBuilder4.append(" kb");
                return stringBuilder4.toString();
            }
            StringBuilder stringBuilder5 = new StringBuilder();
            stringBuilder5.append(decimalFormat.format(d));
            stringBuilder5.append(" b");
            return stringBuilder5.toString();
        }
    }

    /**
     * str is the item's path and i its adapter position at bind time. Delete and share use str,
     * while hide and detail read videos.get(i) again.
     */
    private void showItemMenu(final String str, final int i, ImageView imageView) {
        PopupMenu popupMenu = new PopupMenu(this.activity, imageView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_hideitem, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // The nested negations route each item: delete goes to the outer else, hide to the
                // inner else, share to the try block below, and detail is handled in place.
                if (itemId != R.id.deleteVideo) {
                    if (itemId != R.id.hideVideo) {
                        if (itemId != R.id.shareVideo) {
                            if (itemId == R.id.videoDetail) {
                                try {
                                    BottomSheetDialog detailDialog = new BottomSheetDialog(VideoListAdapter2.this.activity);
                                    detailDialog.requestWindowFeature(1);
                                    detailDialog.setContentView(R.layout.dialog_videodetail);
                                    TextView textView = detailDialog.findViewById(R.id.nameDetail);
                                    TextView textView2 = detailDialog.findViewById(R.id.pathDetail);
                                    TextView textView3 = detailDialog.findViewById(R.id.durationDetail);
                                    TextView textView4 = detailDialog.findViewById(R.id.sizeDetail);
                                    TextView textView5 = detailDialog.findViewById(R.id.resolutionDetail);
                                    TextView textView6 = detailDialog.findViewById(R.id.dateDetail);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("Name : ");
                                    stringBuilder.append(((VideoItem) VideoListAdapter2.this.videos.get(i)).getName());
                                    textView.setText(stringBuilder.toString());
                                    stringBuilder = new StringBuilder();
                                    stringBuilder.append("Path : ");
                                    stringBuilder.append(((VideoItem) VideoListAdapter2.this.videos.get(i)).getPath());
                                    textView2.setText(stringBuilder.toString());
                                    stringBuilder = new StringBuilder();
                                    stringBuilder.append("Size : ");
                                    stringBuilder.append(VideoListAdapter2.this.formatSize(Long.parseLong(((VideoItem) VideoListAdapter2.this.videos.get(i)).getSize())));
                                    textView4.setText(stringBuilder.toString());
                                    stringBuilder = new StringBuilder();
                                    stringBuilder.append("Duration : ");
                                    stringBuilder.append(VideoListAdapter2.this.formatDuration(Long.parseLong(((VideoItem) VideoListAdapter2.this.videos.get(i)).getDuration())));
                                    textView3.setText(stringBuilder.toString());
                                    // The date comes from the file's last-modified time, formatted
                                    // in the default locale. A file that does not exist reports 0,
                                    // which shows the epoch date.
                                    textView6.setText("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new Date(new File(((VideoItem) VideoListAdapter2.this.videos.get(i)).getPath()).lastModified())));
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    int intValue, intValue2;
                                    try {
                                        mediaMetadataRetriever.setDataSource(((VideoItem) VideoListAdapter2.this.videos.get(i)).getPath());
                                        intValue = Integer.valueOf(mediaMetadataRetriever.extractMetadata(18)).intValue();
                                        intValue2 = Integer.valueOf(mediaMetadataRetriever.extractMetadata(19)).intValue();
                                    } finally {
                                        mediaMetadataRetriever.release();
                                    }
                                    StringBuilder stringBuilder2 = new StringBuilder();
                                    stringBuilder2.append("Resolution :");
                                    stringBuilder2.append(intValue);
                                    stringBuilder2.append("*");
                                    stringBuilder2.append(intValue2);
                                    textView5.setText(stringBuilder2.toString());
                                    // show() is the last step, so any failure above, including
                                    // missing metadata or a non-numeric size or duration, means no
                                    // dialog appears at all.
                                    detailDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Detail and any unrecognised item end here, and the click is reported
                            // as handled.
                            return true;
                        }
                        try {
                            // The authority must match a FileProvider declared as the package name
                            // plus ".provider". A path outside its configured roots throws, and
                            // that ends in the toast below.
                            Uri uri = FileProvider.getUriForFile(VideoListAdapter2.this.activity, VideoListAdapter2.this.activity.getPackageName() + ".provider", new File(str));
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setFlags(268435456);
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            intent.setType("video/*");
                            VideoListAdapter2.this.activity.startActivity(Intent.createChooser(intent, "Share with"));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Toast.makeText(VideoListAdapter2.this.activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new AlertDialog.Builder(VideoListAdapter2.this.activity).setTitle("Confirmation").setMessage("Do you want to Unhide this video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // This discards any ongoing multi-selection, so the task receives
                                // a list holding only this one item.
                                MyApplication.selectedVideos.clear();
                                MyApplication.selectedVideos.add(VideoListAdapter2.this.videos.get(i));
                                new MainActivity.UnhideVideosTask(MyApplication.selectedVideos, VideoListAdapter2.this.activity).execute(new Void[0]);
                            }
                        }).setNegativeButton("Cancel", null).create().show();
                    }
                } else {
                    new AlertDialog.Builder(VideoListAdapter2.this.activity).setTitle("Confirmation").setMessage("Do you want to Delete this video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ArrayList arrayList = new ArrayList();
                            // Deletion works on the path captured when the menu opened, not on the
                            // current item at index i. The hidden list reloads afterwards.
                            arrayList.add(new File(str));
                            new FileDeleteTask(VideoListAdapter2.this.activity, arrayList, HiddenVideoActivity.resetHandler).execute(new Void[0]);
                        }
                    }).setNegativeButton("Cancel", null).create().show();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoViewHolder(View view) {
            super(view);
        }
    }

    private class AdsViewHolder extends RecyclerView.ViewHolder {
        AdsViewHolder(View view) {
            super(view);
        }
    }
}
