/*
 * Shows the videos of one folder as a list broken up by header rows, and lets the user delete or
 * hide the ones selected. onCreate wires the action buttons and two public static handlers, then
 * starts LoadVideosTask. That task fills its own list from MediaStore through queryVideos, or, for
 * two special folder names, by listing a directory on disk. It then copies the result into
 * MyApplication.allVideos, sorts it, inserts headers and sets the adapter. Selection lives in the
 * shared MyApplication.selectedVideos list. reloadHandler resets the action bar and runs a fresh
 * load after a change.
 */
package com.zenlavex.videolocker.equalizerplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.FileDeleteTask;
import com.zenlavex.videolocker.equalizerplayer.Utils.InterstitialAdManager;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;
import com.zenlavex.videolocker.equalizerplayer.adapter.VideoListAdapter;
import com.zenlavex.videolocker.equalizerplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The handlers are recreated on every onCreate, so posting to them reaches whichever instance was
 * created last.
 */
public class VideoListActivity extends AppCompatActivity{
    /**
     * Set to this in onCreate; the load task uses it for its progress dialog, for MediaPlayer and
     * for preference lookups.
     */
    Activity activity;
    private LinearLayout noVideoLayout;
    RecyclerView recyclerView;
    /**
     * Public and static so other classes can tell this screen that the selection changed; it reads
     * only MyApplication.selectedVideos and ignores the message contents.
     */
    public static Handler selectionHandler;
    /**
     * Handed to FileDeleteTask; any message on it clears the action bar state and reloads the
     * list.
     */
    public static Handler reloadHandler;
    ImageView selectAllButton,hideButton,deleteButton;
    InterstitialAdManager interstitialAdManager;
    TextView headerText;
    /**
     * Tracks the select-all toggle; it is reset whenever the selection becomes empty or the list
     * reloads, so the icon and the flag stay in step.
     */
    boolean allSelected=false;
    /**
     * Bucket name taken from the "FolderName" extra; it is matched against each MediaStore row's
     * folder, or against the two special names in doInBackground.
     */
    private String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        activity=this;
        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        interstitialAdManager=InterstitialAdManager.getInstance();
        selectAllButton=findViewById(R.id.selectall);
        hideButton=findViewById(R.id.unhideSelectedVideo);
        deleteButton=findViewById(R.id.deleteSelectedVideo);
        headerText=findViewById(R.id.headerTxt);

        noVideoLayout=findViewById(R.id.privatenovideolayout);
        recyclerView=findViewById(R.id.privaterecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        folderName=getIntent().getStringExtra("FolderName");
        headerText.setText(folderName);

        selectionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // At least one selected video shows all three action buttons. An empty selection
                // hides them and also resets the select-all icon and flag. Returning false lets
                // Handler's own handleMessage run afterwards.
                if (MyApplication.selectedVideos.size()!=0){
                    selectAllButton.setVisibility(View.VISIBLE);
                    hideButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }else {
                    selectAllButton.setVisibility(View.GONE);
                    hideButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);
                    allSelected=false;
                }
                return false;
            }
        });

        reloadHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Puts the screen in the same state as an empty selection before reloading. A new
                // task is built because an AsyncTask instance can only be executed once.
                selectAllButton.setVisibility(View.GONE);
                hideButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                selectAllButton.setImageResource(R.drawable.ic_unselectall);
                allSelected=false;
                new LoadVideosTask().execute();
                return false;
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast appears and no dialog opens.
                if (MyApplication.selectedVideos.size()>0){
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(VideoListActivity.this)
                            .setTitle("Confirmation").setMessage("Are you sure you want to delete video?")
                            .setPositiveButton("OK", (dialog, which) ->{
                                // Turns each selected item's path into a File. The delete task
                                // also receives reloadHandler, the handler that refreshes this
                                // list.
                                ArrayList<File> files=new ArrayList<>();
                                for (int i=0;i<MyApplication.selectedVideos.size();i++){
                                    File file=new File(MyApplication.selectedVideos.get(i).getPath());
                                    files.add(file);
                                }

                                FileDeleteTask fileDeleteTask=new FileDeleteTask(VideoListActivity.this,files,reloadHandler);
                                fileDeleteTask.execute();

                            }).setNegativeButton("Cancel", null);

                    alertDialog.create().show();
                }else {
                    Toast.makeText(activity, "Please select video", Toast.LENGTH_SHORT).show();
                }

            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.selectedVideos.size()>0){
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(VideoListActivity.this)
                            .setTitle("Confirmation").setMessage("Do you want to Hide the video?")
                            .setPositiveButton("OK", (dialog, which) ->{
                                // The shared selection list itself is passed in, not a copy made
                                // here.
                                new MainActivity.HideVideosTask(MyApplication.selectedVideos,VideoListActivity.this).execute();
                            }).setNegativeButton("Cancel", null);

                    alertDialog.create().show();
                }else {
                    Toast.makeText(activity, "Please select video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting all sends a message whose what is 100 to the adapter's static handler.
                // Clearing sends a fresh Message, whose what defaults to 0.
                if (!allSelected){
                    selectAllButton.setImageResource(R.drawable.ic_selectall);
                    allSelected=true;
                    Message message=new Message();
                    message.what=100;
                    VideoListAdapter.selectionHandler.sendMessage(message);

                }else {
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);
                    allSelected=false;
                    VideoListAdapter.selectionHandler.sendMessage(new Message());
                }
            }
        });

        // First load; later loads come only through reloadHandler.
        new LoadVideosTask().execute();

        try {
            // The shared Constants.adShown flag chooses the argument for showAd. Any exception
            // from the ad call is printed and swallowed so the screen still opens.
            if (!Constants.adShown){
                InterstitialAdManager.showAd(0);
            }else {
                InterstitialAdManager.showAd(3);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Loads the folder's items. mediaList receives every MediaStore video; videoList keeps only
     * those shown here and later gets header rows inserted.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        ArrayList<VideoItem> videoList = new ArrayList<>();
        ArrayList<VideoItem> mediaList=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is always created but shown only while the activity is not finishing,
            // which is why onPostExecute dismisses it inside a try.
            progressDialog = new ProgressDialog(activity);
            if (!activity.isFinishing()){
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait !");
                progressDialog.show();
            }
            // queryVideos runs here, on the main thread, so mediaList is complete before
            // doInBackground reads it.
            queryVideos(activity,mediaList);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // These two names skip MediaStore and list a fixed directory under the external
            // storage root instead.
            if (folderName.equals(".statuses") || folderName.equals("Telegram Documents")){
                try {
                    File[] statusFiles=new File[0];
                    if (folderName.equals(".statuses")){
                        statusFiles=new File(Environment.getExternalStorageDirectory()+"/Whatsapp/Media/.statuses/").listFiles();
                    }else if (folderName.equals("Telegram Documents")){
                        statusFiles=new File(Environment.getExternalStorageDirectory()+"/Telegram/Telegram Documents/").listFiles();
                    }
                    // listFiles returns null when the directory is missing or unreadable. Reading
                    // length then throws a NullPointerException, which the outer catch absorbs,
                    // leaving videoList empty.
                    if (statusFiles.length>0){
                        for (File file : statusFiles) {
                            // Because && binds tighter than ||, the exists() test applies only to
                            // the .mp4 check. contains matches the extension anywhere in the full
                            // path string.
                            if (file.exists() && file.toString().contains(".mp4") || file.toString().contains(".mkv")||
                                    file.toString().contains(".3gp")) {

                                // Stays 0 when the file cannot be opened: MediaPlayer.create
                                // returns null, getDuration then throws, and the catch keeps the
                                // default. When it succeeds the value is in milliseconds.
                                int duration = 0;
                                try {
                                    MediaPlayer mp = MediaPlayer.create(activity, Uri.fromFile(file));
                                    duration = mp.getDuration();
                                    mp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                VideoItem item = new VideoItem();
                                item.setName(file.getName());
                                item.setPath(file.getAbsolutePath());
                                item.setSize(String.valueOf(file.length()));
                                item.setDuration(String.valueOf(duration));
                                // Type 1 marks a video row; the header rows added in onPostExecute
                                // use type 2.
                                item.setType(1);
                                videoList.add(item);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                // Keeps rows whose MediaStore folder equals folderName exactly. Only id, name,
                // path, duration and size are copied, so date, resolution and folder are not set
                // on these items.
                for (int i=0;i<mediaList.size();i++){
                    if (folderName!=null && folderName.equals(mediaList.get(i).getFolderName())){
                        VideoItem videoItem=new VideoItem();
                        videoItem.setType(1);
                        videoItem.setId(mediaList.get(i).getId());
                        videoItem.setName(mediaList.get(i).getName());
                        videoItem.setPath(mediaList.get(i).getPath());
                        videoItem.setDuration(mediaList.get(i).getDuration());
                        videoItem.setSize(mediaList.get(i).getSize());
                        videoList.add(videoItem);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A screen destroyed meanwhile (rotated or closed) has taken its dialog's window along.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // addAll copies the item references as they are now. Sorting and header insertion
            // below change only videoList, so allVideos keeps query order and contains no headers.
            MyApplication.allVideos = new ArrayList<>();
            MyApplication.allVideos.addAll(videoList);
            if (videoList.size()>0){
                int iHead = 0;
                // By title, unless the user chose a sort order: the query has applied that one.
                if (PrefsHelper.getString(activity, Constants.sortKey) == null) {
                    Collections.sort(videoList, new Comparator<VideoItem>() {
                        public int compare(VideoItem o1, VideoItem o2) {
                            return compareItems(o1, o2);
                        }

                        public int compareItems(VideoItem s1, VideoItem s2) {
                            return s1.getName().compareTo(s2.getName());

                        }
                    });
                }
                // insert a header item every 9 positions
                for (int i = 0; i < videoList.size(); i++) {
                    // The loop bound grows as headers are added. With 10 videos, a header goes in
                    // at 0 (size 11) and iHead becomes 9. At i=9 another header goes in before the
                    // ninth video (size 12) and iHead becomes 18, which the loop never reaches.
                    // The result is H v1 to v8, H v9 v10: each header is followed by up to eight
                    // videos.
                    if (i == iHead) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.setType(2);
                        videoList.add(iHead, videoItem);
                        iHead = iHead + 9;
                    }
                }

                noVideoLayout.setVisibility(View.GONE);
                VideoListAdapter videoListAdapter=new VideoListAdapter(activity,videoList);
                recyclerView.setAdapter(videoListAdapter);
            }else {
                // An empty result shows the placeholder layout and hides the list.
                noVideoLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends to the given list and never clears it.
     */
    public void queryVideos(Context context, ArrayList<VideoItem> videoList) {
        // Columns read per row; TITLE, not DISPLAY_NAME, becomes the item's name.
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE};

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String orderBy = "";
        // Maps the saved key to an ORDER BY clause: "asc" or "desc" sort by display name, "size"
        // by size ascending, "date" by date taken ascending, and "lastDate" by date modified,
        // newest first.
        String sortKey=PrefsHelper.getLastDate(activity, Constants.sortKey);
        if (sortKey!=null){
            if (sortKey.equals("asc")) {
                orderBy = MediaStore.Video.Media.DISPLAY_NAME + " ASC";
            }else if (sortKey.equals("desc")){
                orderBy = MediaStore.Video.Media.DISPLAY_NAME + " DESC";
            }else if (sortKey.equals("size")){
                orderBy = MediaStore.Video.Media.SIZE + " ASC";
            }else if (sortKey.equals("date")){
                orderBy = MediaStore.Video.Media.DATE_TAKEN+ " ASC";
            }else if (sortKey.equals("lastDate")){
                orderBy = MediaStore.Video.Media.DATE_MODIFIED+ " DESC";
            }
        }

        // No selection arguments are given, so every video on the external volume is returned. A
        // null cursor leaves the list unchanged.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, orderBy);

        if(cursor != null) {
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int folderNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateTakenColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int resolutionColumn = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                do {
                    String id = cursor.getString(idColumn);
                    String name = cursor.getString(titleColumn);
                    String path = cursor.getString(pathColumn);
                    String folder = cursor.getString(folderNameColumn);
                    String dateTaken = cursor.getString(dateTakenColumn);
                    String duration = cursor.getString(durationColumn);
                    String resolution = cursor.getString(resolutionColumn);
                    String size = cursor.getString(sizeColumn);

                    File videoFile=new File(path);
                    // Rows whose file no longer exists on disk are skipped.
                    if (videoFile.exists()){
                        // When MediaStore has no duration, it is read from the file through a
                        // FileProvider URI. parseLong throws on a null or non-numeric value, as
                        // getUriForFile does for an uncovered path, and either case falls back to
                        // "000".
                        if (duration==null){
                            try {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(context, FileProvider.getUriForFile(context,"com.zenlavex.videolocker.equalizerplayer.provider",videoFile));
                                    duration = String.valueOf(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                                } finally {
                                    // Runs even when reading fails, so the retriever's native
                                    // resources are always freed.
                                    retriever.release();
                                }
                            }catch (Exception e){
                                duration="000";
                            }
                        }

                        // Constructor argument order is id, name, path, folder, date taken,
                        // duration, resolution, size.
                        VideoItem videoItem =new VideoItem(id, name, path, folder, dateTaken, duration,resolution,size);
                        videoList.add(videoItem);
                    }
                } while (cursor.moveToNext());
            }
            // Closed only after every row is read; reached only for a non-null cursor.
            cursor.close();
        }
    }
}
