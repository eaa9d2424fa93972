/*
 * Stand-in for the device's media index (the MediaStore provider, authority "media"), which the
 * host (Robolectric) does not have. It answers the video table from the video files really present
 * under external storage, found anew on each call: id, title, display name, path, bucket (the
 * parent folder's name), dates and size; duration and resolution stay empty, as for files the
 * scanner could not read. Like the media scanner, it skips folders whose name starts with a dot
 * and folders that hold a .nomedia file.
 * The start and the tests register it: Robolectric.setupContentProvider(VideoIndexProvider.class,
 * MediaStore.AUTHORITY).
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

public class VideoIndexProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase index = SQLiteDatabase.create(null);
        index.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT,"
                + " bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER, duration INTEGER,"
                + " resolution TEXT, _size INTEGER)");
        addVideos(index, Environment.getExternalStorageDirectory());
        return new CursorWrapper(index.query("video", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                index.close();
            }
        };
    }

    private void addVideos(SQLiteDatabase index, File folder) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    addVideos(index, file);
                }
                continue;
            }
            String name = file.getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (type == null || !type.startsWith("video/")) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder.getName());
            row.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
            row.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
            row.put(MediaStore.Video.Media.SIZE, file.length());
            index.insert("video", null, row);
        }
    }

    /** Deletes the files of the matching rows, as the device's index does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor rows = query(uri, new String[]{MediaStore.Video.Media.DATA}, selection, selectionArgs, null);
        int deleted = 0;
        while (rows.moveToNext()) {
            if (new File(rows.getString(0)).delete()) {
                deleted++;
            }
        }
        rows.close();
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
