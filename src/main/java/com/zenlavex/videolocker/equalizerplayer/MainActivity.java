/*
 * Lists the device's video folders on the main screen and moves chosen videos into and out of a
 * hidden folder. When storage permission is granted, loadContent wires the screen's buttons and
 * loadFolders builds one entry per folder from a MediaStore video query plus two fixed folders
 * under the storage root, sorts them by name and spaces type-2 items through the list.
 * HideVideosTask copies each video into a dot-named folder, deletes the original and its
 * MediaStore row, and records the source folder in the static hiddenPaths map. UnhideVideosTask
 * copies videos back to the recorded folder or DCIM, adds a MediaStore row and drops the mapping.
 * Both tasks save the map as JSON through PrefsHelper, which loadContent reads back, and they can
 * set MyApplication.appLocked so that onResume rebuilds the folder list.
 */
package com.zenlavex.videolocker.equalizerplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.videolocker.equalizerplayer.Security.ForgotPassword;
import com.zenlavex.videolocker.equalizerplayer.Security.SecurityQuestion;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.InterstitialAdManager;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;
import com.zenlavex.videolocker.equalizerplayer.adapter.FolderAdapter;
import com.zenlavex.videolocker.equalizerplayer.model.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    // hidden file name -> folder it was taken from
    static HashMap<String, String> hiddenPaths = new HashMap<String, String>();
    /**
     * Shared converter for writing hiddenPaths to preferences as JSON and reading it back.
     */
    static Gson gson = new Gson();
    RecyclerView folderList;
    /**
     * Asked for together under request code 1; onRequestPermissionsResult reads the results in
     * this same order, read first and write second.
     */
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    RelativeLayout rootLayout;
    /**
     * Generic map type for Gson, needed because a plain HashMap class would lose the String key
     * and value types.
     */
    Type mapType = new TypeToken<HashMap<String, String>>() {
    }.getType();
    ImageView moreOptionButton, lastPlayButton;
    /**
     * Static target of the current copy in either task; it is reassigned for every video before
     * the copy starts.
     */
    static File tempFile;
    private LinearLayout emptyLayout;
    /**
     * Cached app-lock flag; showOptionsDialog rereads it from preferences before using it, so a
     * change made elsewhere is picked up each time the dialog opens.
     */
    private boolean appLockOn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootView);
        // Nothing else is loaded until both storage permissions are held; if they are missing,
        // loadContent runs later from onRequestPermissionsResult once both are granted.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        } else {
            loadContent();
        }

        // Opens a store listing for another app in whatever activity handles VIEW for that URI.
        findViewById(R.id.adsIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.Gallery.Photo.Gallery")));
            }
        });

    }


    @SuppressLint("RestrictedApi")
    private void loadContent() {
        appLockOn = PrefsHelper.getBoolean(MainActivity.this, Constants.appLockKey);
        // Restores the hidden-name to source-folder map that the hide and unhide tasks saved,
        // replacing whatever the static map held before.
        hiddenPaths = gson.fromJson(PrefsHelper.getPrefList(this), mapType);
        folderList = findViewById(R.id.folderrecyclerView);
        emptyLayout = findViewById(R.id.folderrnovideolayout);
        folderList.setLayoutManager(new LinearLayoutManager(this));

        moreOptionButton = findViewById(R.id.moreOption);
        lastPlayButton = findViewById(R.id.lastPlay);
        lastPlayButton.setVisibility(View.GONE);
        // The replay button shows only when a last-played path is stored and is not empty.
        if (PrefsHelper.getString(MainActivity.this, Constants.lastPlayedVideoKey) != null && !PrefsHelper.getString(MainActivity.this, Constants.lastPlayedVideoKey).equals("")) {
            lastPlayButton.setVisibility(View.VISIBLE);

        }
        lastPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a one-item play list holding only the saved path, so the player opens at
                // position 0 on that video.
                ArrayList<VideoItem> videoArrayList = new ArrayList<VideoItem>();
                VideoItem videoItem = new VideoItem();
                videoItem.setPath(PrefsHelper.getString(MainActivity.this, Constants.lastPlayedVideoKey));
                videoArrayList.add(videoItem);
                // MyApplication.allVideos is the shared list PlayerActivity is started against, so
                // it is cleared before the single item is added.
                MyApplication.allVideos.clear();
                MyApplication.allVideos.addAll(videoArrayList);
                startActivity(new Intent(MainActivity.this, PlayerActivity.class).setAction("New").putExtra("position", 0));
            }
        });
        moreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });
        loadFolders();
    }

    /**
     * Builds the settings bottom sheet; every action dismisses the sheet first, and the actions
     * that need a pattern password send the user to SecurityQuestion and finish this activity when
     * none is stored.
     */
    private void showOptionsDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_setting);
        final ImageView appLockImage = dialog.findViewById(R.id.appLockImage);

        // The switch image reflects the stored flag, not the cached field, in case it changed
        // since loadContent ran.
        appLockOn = PrefsHelper.getBoolean(MainActivity.this, Constants.appLockKey);
        if (appLockOn) {
            appLockImage.setImageResource(R.drawable.switch_on);
        } else {
            appLockImage.setImageResource(R.drawable.switch_off);
        }

        dialog.findViewById(R.id.hideVideoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A stored pattern means a password was set up, so hidden videos go through
                // PatternLoakActivity with "HiddenFolder" as its target; otherwise setup starts
                // first.
                if (PrefsHelper.getString(MainActivity.this, Constants.patternPasswordKey) != null) {
                    startActivity(new Intent(MainActivity.this, PatternLoakActivity.class).putExtra("Activity", "HiddenFolder"));
                } else {
                    startActivity(new Intent(MainActivity.this, SecurityQuestion.class));
                    finish();
                }
            }
        });

        dialog.findViewById(R.id.forgetLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (PrefsHelper.getString(MainActivity.this, Constants.patternPasswordKey) != null) {
                    startActivity(new Intent(MainActivity.this, ForgotPassword.class));
                } else {
                    startActivity(new Intent(MainActivity.this, SecurityQuestion.class));
                    finish();
                }

            }
        });

        dialog.findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The app icon is written once to the app's external "Share" folder as a PNG and
                // reused by later shares, since the file is only written when it does not exist
                // yet.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
                File file = new File(getExternalFilesDir("Share"), "Share.png");
                if (!new File(file.getParent()).exists()) {
                    new File(file.getParent()).mkdirs();
                }

                if (!file.exists()) {
                    OutputStream os;
                    try {
                        os = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A content URI from the FileProvider whose authority is the package name plus
                // ".provider"; the chooser's target app reads the PNG through it.
                final Uri uri = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName() + ".provider", file);
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // NEW_TASK lets the share intent start from this context as a separate task.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey please check this application \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        dialog.findViewById(R.id.rateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        dialog.findViewById(R.id.moreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
            }
        });

        dialog.findViewById(R.id.appLockLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // InterstitialAdManager.showAd(0) runs only when SplashActivity.passwordVerified
                // is false.
                if (!SplashActivity.passwordVerified) {
                    InterstitialAdManager.showAd(0);
                }
                // Turning the lock off needs no check; turning it on needs a stored pattern
                // password, otherwise the user is sent to set one up and this activity finishes
                // without changing the flag.
                if (appLockOn) {
                    appLockOn = false;
                    appLockImage.setImageResource(R.drawable.switch_off);
                    PrefsHelper.saveBoolean(MainActivity.this, Constants.appLockKey, appLockOn);
                } else {
                    if (PrefsHelper.getString(MainActivity.this, Constants.patternPasswordKey) != null) {
                        appLockOn = true;
                        appLockImage.setImageResource(R.drawable.switch_on);
                        PrefsHelper.saveBoolean(MainActivity.this, Constants.appLockKey, appLockOn);
                    } else {
                        startActivity(new Intent(MainActivity.this, SecurityQuestion.class));
                        finish();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the whole folder list from a fresh query, so it can be called again after hiding or
     * unhiding to show the new counts.
     */
    private void loadFolders() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        ArrayList<VideoItem> folders = new ArrayList<>();
        queryVideos(videos);
        // Builds one folder entry for each distinct bucket name, in the order buckets first appear
        // in the query result. Videos with no bucket name (the storage root) make no folder.
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getFolderName() == null) {
                continue;
            }
            // j ends at folders.size() when no earlier entry has this folder name, which marks the
            // name as new.
            int j = 0;
            for (j = 0; j < folders.size(); j++) {
                if (folders.get(j).getFolderName().equals(videos.get(i).getFolderName())) {
                    break;
                }
            }
            if (j == folders.size()) {
                VideoItem videoItem = new VideoItem();
                String videoBucket = videos.get(i).getFolderName();
                videoItem.setFolderName(videoBucket);
                // countVideos runs a fresh MediaStore query for each new folder and counts rows
                // whose folder name matches exactly.
                videoItem.setVideoCount("" + countVideos(videoBucket));
                videoItem.setType(1);
                folders.add(videoItem);
            }
        }
        // A fixed folder under the storage root that MediaStore does not list, counted by scanning
        // its files directly; the entry is added only when the folder exists and has at least one
        // file.
        File whatsAppFolder = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.statuses/");
        if (whatsAppFolder.exists()) {
            File[] list = whatsAppFolder.listFiles();
            if (list.length > 0) {
                int videoCount = 0;
                for (File file : list) {
                    if (file.exists() && file.toString().contains(".mp4") || file.toString().contains(".mkv") || file.toString().contains(".3gp")) {
                        videoCount++;
                    }
                }

                VideoItem videoItem = new VideoItem();
                videoItem.setFolderName(".statuses");
                videoItem.setVideoCount("" + videoCount);
                videoItem.setType(1);
                // Put at the front here, but the name sort below sets its final place.
                folders.add(0, videoItem);
            }
        }

        File telegramFolder = new File(Environment.getExternalStorageDirectory() + "/Telegram/Telegram Documents/");
        if (telegramFolder.exists()) {
            File[] list = telegramFolder.listFiles();
            if (list.length > 0) {
                int videoCount = 0;
                for (File file : list) {
                    if (file.exists() && file.toString().contains(".mp4") || file.toString().contains(".mkv") || file.toString().contains(".3gp")) {
                        videoCount++;
                    }
                }

                VideoItem videoItem = new VideoItem();
                videoItem.setFolderName("Telegram Documents");
                videoItem.setVideoCount("" + videoCount);
                videoItem.setType(1);
                folders.add(videoItem);
            }
        }

        // With no folders at all, including the two fixed ones, the empty layout replaces the
        // list.
        if (folders.size() > 0) {
            // Plain String.compareTo ordering, so it is case-sensitive: "Zoo" sorts before "apps".
            Collections.sort(folders, new Comparator<VideoItem>() {
                @Override
                public int compare(VideoItem o1, VideoItem o2) {
                    return compareFolders(o1, o2);
                }

                public int compareFolders(VideoItem allFolder, VideoItem allFolder2) {
                    return allFolder.getFolderName().compareTo(allFolder2.getFolderName());
                }
            });
            // insert an empty type-2 item at positions 0, 9, 18, ...
            int pos = 0;
            // The list grows as items are added, so the loop covers the new size. With 10 folders:
            // a type-2 item goes in at 0 (size 11), pos becomes 9, another goes in at 9 (size 12),
            // pos becomes 18 and is never reached, so eight folders sit between the first two
            // markers.
            for (int i = 0; i < folders.size(); i++) {
                if (i == pos) {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setType(2);
                    folders.add(pos, videoItem);
                    pos = pos + 9;
                }
            }
            emptyLayout.setVisibility(View.GONE);
            folderList.setVisibility(View.VISIBLE);
            folderList.setAdapter(new FolderAdapter(this, folders));
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            folderList.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one VideoItem for each MediaStore video row whose file still exists on disk, in the
     * order chosen by the saved sort preference.
     */
    public void queryVideos(ArrayList<VideoItem> videoItems) {
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE
        };
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // A missing or unknown sort key leaves this empty, and no ordering clause is built.
        String sortOrder = "";
        String sortKey = PrefsHelper.getLastDate(this, Constants.sortKey);
        // The key string is first mapped to an index 0 to 4, and the index then picks the column
        // and direction.
        if (sortKey != null) {
            int sort_order = -1;
            switch (sortKey) {
                case "asc":
                    sort_order = 0;
                    break;
                case "desc":
                    sort_order = 1;
                    break;
                case "size":
                    sort_order = 2;
                    break;
                case "date":
                    sort_order = 3;
                    break;
                case "lastDate":
                    sort_order = 4;
                    break;
            }
            // The Images.Media constants used here name the same shared media columns as the
            // Video.Media ones, so they apply to this video query.
            switch (sort_order) {
                case 0:
                    sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " ASC";
                    break;
                case 3:
                    sortOrder = MediaStore.Images.Media.DATE_TAKEN + " ASC";
                    break;
                case 1:
                    sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " DESC";
                    break;
                case 2:
                    sortOrder = MediaStore.Images.Media.SIZE + " ASC";
                    break;
                case 4:
                    sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
                    break;
            }
        }

        // Every listed column is read as a string, including size, date and duration.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idC = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int nameC = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int pathC = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int bucketC = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int lastModC = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int durationC = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int resolutionC = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
                int sizeC = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                do {
                    String id = cursor.getString(idC);
                    String name = cursor.getString(nameC);
                    String path = cursor.getString(pathC);
                    String bucket = cursor.getString(bucketC);
                    String lastMod = cursor.getString(lastModC);
                    String duration = cursor.getString(durationC);
                    String resolution = cursor.getString(resolutionC);
                    String size = cursor.getString(sizeC);

                    // Rows whose file has been removed from disk are skipped, so the list matches
                    // what can be opened.
                    File videoFile = new File(path);
                    if (videoFile.exists()) {
                        // When MediaStore has no duration, it is read from the file itself through
                        // the FileProvider URI, and the retriever is released whether or not that
                        // succeeds.
                        if (duration == null) {
                            try {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(this, FileProvider.getUriForFile(this, "com.zenlavex.videolocker.equalizerplayer.provider", videoFile));
                                    duration = String.valueOf(Long.parseLong(retriever.extractMetadata(
                                            MediaMetadataRetriever.METADATA_KEY_DURATION)));
                                } finally {
                                    retriever.release();
                                }
                            } catch (Exception e) {
                                // Any failure in reading or parsing the duration falls back to
                                // "000" so the item is still listed.
                                duration = "000";
                            }
                        }
                        videoItems.add(new VideoItem(id, name, path, bucket, lastMod, duration, resolution, size));
                    }

                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * True only when both read and write storage permissions are held.
     */
    private boolean hasStoragePermissions() {
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
        boolean read_permission = false, write_permission = false;
        switch (requestCode) {
            case 1:
                // An empty result array, which can happen when the request is interrupted, is
                // treated as no answer and changes nothing.
                if (grantResults.length > 0) {
                    read_permission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    write_permission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (read_permission && write_permission) {
                        Snackbar.make(rootLayout, "Permission Granted, Now you can access data and camera.", Snackbar.LENGTH_SHORT).show();
                        loadContent();
                    } else {
                        Snackbar.make(rootLayout, "Permission Denied, You cannot access data and camera.", Snackbar.LENGTH_SHORT).show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The explanation dialog appears only when the system says a rationale
                            // should be shown for both permissions; after "don't ask again" it is
                            // not shown.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showPermissionDialog("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Requests again with the same code 1, so the answer
                                            // comes back through this same method.
                                            requestPermissions(MainActivity.this.permissions, 1);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The listener given here runs on the OK button; Cancel just closes the dialog.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener cancelClick) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", cancelClick).setNegativeButton("Cancel", null).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tasks set appLocked after they finish; it is cleared here before the reload, so one
        // finished task rebuilds the list only once.
        if (MyApplication.appLocked) {
            MyApplication.appLocked = false;
            loadFolders();
        }
    }

    /**
     * Returns 0 for a null name, since no row can match it.
     */
    private int countVideos(String folderName) {
        int videoCount = 0;
        ArrayList<VideoItem> videos = new ArrayList<>();
        queryVideos(videos);
        for (int i = 0; i < videos.size(); i++) {
            if (folderName != null && folderName.equals(videos.get(i).getFolderName())) {
                videoCount = videoCount + 1;
            }
        }
        return videoCount;
    }

    /** That name in the folder or, when a file has it already, the first free "n_name". */
    static File freeFile(File folder, String name) {
        File target = new File(folder, name);
        // Tries "name", then "1_name", "2_name", and so on: with a.mp4 and 1_a.mp4 present, the
        // result is 2_a.mp4.
        for (int n = 1; target.exists(); n++) {
            target = new File(folder, n + "_" + name);
        }
        return target;
    }

    /**
     * Moves hidden videos back into public storage on a background thread and refreshes MediaStore
     * and the open screens afterwards.
     */
    public static class UnhideVideosTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Each item's getName() is looked up in hiddenPaths and used as the restored file name,
         * and getPath() is the hidden copy that is read and then deleted.
         */
        ArrayList<VideoItem> videos = new ArrayList<>();
        Activity activity;
        ProgressDialog progressDialog;

        public UnhideVideosTask(ArrayList<VideoItem> videos, Activity activity) {
            this.videos = videos;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Unhidding...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
                progressDialog.setMessage("Unhiding Videos " + values[0]);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FileChannel inChannel = null, outChannel = null;
            for (int i = 0; i < videos.size(); i++) {
                File file;
                // The video returns to the folder it was hidden from when the map still records
                // it.
                if (hiddenPaths != null && hiddenPaths.containsKey(videos.get(i).getName())) {
                    file = new File(hiddenPaths.get(videos.get(i).getName()));
                } else {
                    // Without a recorded folder, the video is restored to DCIM under the storage
                    // root.
                    File rootFolder = Environment.getExternalStorageDirectory();
                    file = new File(rootFolder + "/DCIM/");
                }

                // The recorded folder may have been removed since hiding, so it is created again
                // before the copy.
                if (!file.exists()) {
                    file.mkdirs();
                }

                // A file of the same name already in the target folder is kept: the video comes
                // back under the first free name.
                tempFile = freeFile(file, videos.get(i).getName());
                Log.e("", "doInBackground: " + videos.get(i).getName());
                try {
                    // The hidden copy is read from the item's path and written to the free name in
                    // the target folder.
                    inChannel = new FileInputStream(videos.get(i).getPath()).getChannel();
                    outChannel = new FileOutputStream(tempFile).getChannel();
                    // Copies the whole source, inChannel.size() bytes, starting at position 0 of
                    // the new file.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());

                    //delete original file
                    File originalFile = new File(videos.get(i).getPath());
                    // The duration is read from the original before it is deleted, because the
                    // file can no longer be read afterwards. A file whose duration can't be read
                    // is restored all the same, without one.
                    Long timeInMillis = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(activity, Uri.fromFile(originalFile));
                        timeInMillis = Long.parseLong(
                                retriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        retriever.release();
                    }
                    // The hidden copy is deleted only after the full copy and the duration read,
                    // so a failed copy leaves it in place.
                    originalFile.delete();
                    // Removes any MediaStore row that still points at the hidden copy's path.
                    activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?", new String[]{originalFile.getAbsolutePath()});

                    // Registers the restored file in MediaStore by path, with its date taken set
                    // from the file's modification time in milliseconds.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, tempFile.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, tempFile.lastModified());
                    // A null duration goes into the row as a null value when it could not be read.
                    values.put(MediaStore.Video.Media.DURATION, timeInMillis);
                    activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    Uri uri;
                    // From Android N on, a content URI from the app's FileProvider is used for the
                    // notification; earlier versions use a file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity, "com.zenlavex.videolocker.equalizerplayer.provider", tempFile);
                    } else {
                        uri = Uri.fromFile(tempFile);
                    }
                    activity.getContentResolver().notifyChange(uri, null);
                    // The mapping is removed only after a successful restore, so a failed video
                    // can be tried again later.
                    if (hiddenPaths != null) {
                        hiddenPaths.remove(videos.get(i).getName());
                    }
                    // Reports this video's 0-based index once it is restored.
                    publishProgress(i);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inChannel != null) {
                        try {
                            inChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outChannel != null) {
                        try {
                            outChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Asks the media scanner to look at the storage root from KitKat on; earlier versions
            // send a media-mounted broadcast for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            // The mappings of the restored videos are gone from the saved copy too.
            if (hiddenPaths != null) {
                PrefsHelper.setPrefList(activity, gson.toJson(hiddenPaths));
            }
            Toast.makeText(activity, "UnHide videos successfully.", Toast.LENGTH_SHORT).show();
            // The video list screen may not be open, so its handler is checked for null before it
            // is messaged.
            if (VideoListActivity.reloadHandler != null) {
                VideoListActivity.reloadHandler.sendMessage(new Message());
            }
            // Tells the hidden-video screen to refresh.
            HiddenVideoActivity.resetHandler.sendMessage(new Message());

            MyApplication.selectedVideos.clear();

            // Makes MainActivity rebuild its folder list when it next resumes.
            MyApplication.appLocked = true;
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static class HideVideosTask extends AsyncTask<Void, Integer, Void> {
        ArrayList<VideoItem> videos = new ArrayList<>();
        Activity activity;
        ProgressDialog progressDialog;

        /**
         * Builds and shows the progress dialog straight away, so the task must be created on the
         * UI thread with an activity that can still show dialogs.
         */
        public HideVideosTask(ArrayList<VideoItem> videos, Activity activity) {
            this.videos = videos;
            this.activity = activity;
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Hidding...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Hidden copies all go into one folder under the external storage root, keeping their
            // original file names where no other hidden video has them.
            File file = new File(Environment.getExternalStorageDirectory() + "/.vidplayer");
            if (!file.exists()) {
                file.mkdirs();
            }
            FileChannel inChannel = null, outChannel = null;
            for (int i = 0; i < videos.size(); i++) {
                // A hidden video of the same name is kept: this one gets the first free name.
                tempFile = freeFile(file, new File(videos.get(i).getPath()).getName());
                try {
                    // Reports a 1-based count before each copy starts, so the dialog shows "1"
                    // while the first video is copied.
                    publishProgress(i + 1);
                    inChannel = new FileInputStream(videos.get(i).getPath()).getChannel();
                    outChannel = new FileOutputStream(tempFile).getChannel();
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                    //delete original file
                    File originalFile = new File(videos.get(i).getPath());
                    // The original is deleted only after the whole copy is written; MediaStore
                    // gets no row for the hidden copy.
                    originalFile.delete();
                    Uri videoFileUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        videoFileUri = FileProvider.getUriForFile(activity,
                                "com.zenlavex.videolocker.equalizerplayer.provider",
                                originalFile);
                    } else {
                        videoFileUri = Uri.fromFile(originalFile);
                    }
                    // Removes the original's MediaStore row, so the video disappears from media
                    // queries, including queryVideos.
                    activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?", new String[]{originalFile.getAbsolutePath()});
                    // From Android N on, the change is reported on a FileProvider URI for the
                    // deleted original, and earlier on a file URI.
                    activity.getContentResolver().notifyChange(videoFileUri, null);
                    File videoFolder = new File(videos.get(i).getPath());
                    String folderPath = videoFolder.getParent();
                    Log.e("TAG", "doInBackground: " + folderPath);
                    // The map is created on the first hide when none was loaded from preferences.
                    if (hiddenPaths != null) {
                        // The map is keyed by the hidden copy's file name, which no other hidden
                        // video has.
                        hiddenPaths.put(tempFile.getName(), folderPath);
                    } else {
                        hiddenPaths = new HashMap<>();
                        hiddenPaths.put(tempFile.getName(), folderPath);
                    }
                } catch (IOException e) {
                    Log.e("TAG", "IOException: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (inChannel != null) {
                        try {
                            inChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outChannel != null) {
                        try {
                            outChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
                progressDialog.setMessage("Hiding Videos.. " + values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (hiddenPaths != null && hiddenPaths.size() > 0) {
                PrefsHelper.setPrefList(activity, gson.toJson(hiddenPaths));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            Toast.makeText(activity, "Hide videos successfully.", Toast.LENGTH_SHORT).show();
            // The video list is reloaded and MainActivity marked for a rebuild only when a
            // selection was made; reloadHandler is messaged without a null check, so the video
            // list screen must exist in that case.
            if (MyApplication.selectedVideos.size() != 0) {
                MyApplication.selectedVideos.clear();
                VideoListActivity.reloadHandler.sendMessage(new Message());
                MyApplication.appLocked = true;
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }

}
