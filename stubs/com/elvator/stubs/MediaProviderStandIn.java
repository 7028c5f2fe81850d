package com.elvator.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android's media provider (authority "media"), a part of the phone: the media store
 * index of the external storage, kept in a SQLite table of the storage folder's files. It serves
 * content://media/external/file, .../audio/media, .../images/media and .../video/media (and their
 * /<id> rows) with the media scanner's call "scan_file". As on the phone, inserting an image,
 * audio or video row creates its file (with the parent folders), deleting a row deletes its file
 * (a folder only when empty), and a row's file can be opened.
 */
public class MediaProviderStandIn extends ContentProvider {
    private static final String TABLE = "files";
    private static final String[] MEDIA_PATHS = {"file", "images", "audio", "video"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The index lives in memory and is rebuilt from the disk each time the provider is
        // created, unlike the phone's provider, which keeps its database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + FileColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FileColumns.DATA + " TEXT UNIQUE, " + FileColumns.DISPLAY_NAME + " TEXT, " + FileColumns.MIME_TYPE + " TEXT, "
                + FileColumns.MEDIA_TYPE + " INTEGER, " + FileColumns.SIZE + " INTEGER, " + FileColumns.DATE_MODIFIED + " INTEGER)");
        File root = Environment.getExternalStorageDirectory();
        if (root != null && root.isDirectory()) {
            scanTree(root);
        }
        return true;
    }

    /** Indexes a file or folder and everything below it. */
    private void scanTree(File file) {
        scan(file);
        File[] subs = file.listFiles();
        if (subs != null) {
            for (File sub : subs) {
                scanTree(sub);
            }
        }
    }

    /** Brings the row of one path in line with the disk; returns its id, or -1 when it is gone. */
    private synchronized long scan(File file) {
        String path = file.getAbsolutePath();
        if (!file.exists()) {
            db.delete(TABLE, "_data=?", new String[] {path});
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, path);
        fillFromDisk(values, file);
        long id = findId(path);
        if (id >= 0) {
            db.update(TABLE, values, "_id=?", new String[] {String.valueOf(id)});
            return id;
        }
        return db.insert(TABLE, null, values);
    }

    private static void fillFromDisk(ContentValues values, File file) {
        String mime = file.isDirectory() ? null : mimeOf(file.getName());
        values.put(FileColumns.DISPLAY_NAME, file.getName());
        values.put(FileColumns.MIME_TYPE, mime);
        values.put(FileColumns.MEDIA_TYPE, mediaTypeOf(mime));
        values.put(FileColumns.SIZE, file.isFile() ? file.length() : 0);
        values.put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
    }

    static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }

    private static int mediaTypeOf(String mime) {
        if (mime == null) {
            return FileColumns.MEDIA_TYPE_NONE;
        } else if (mime.startsWith("image/")) {
            return FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mime.startsWith("audio/")) {
            return FileColumns.MEDIA_TYPE_AUDIO;
        } else if (mime.startsWith("video/")) {
            return FileColumns.MEDIA_TYPE_VIDEO;
        }
        return FileColumns.MEDIA_TYPE_NONE;
    }

    private long findId(String path) {
        try (Cursor c = db.query(TABLE, new String[] {"_id"}, "_data=?", new String[] {path}, null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** The media type a uri is limited to, or -1 for the whole files table. */
    private static int mediaTypeOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int kind = segments.size() > 1 ? Arrays.asList(MEDIA_PATHS).indexOf(segments.get(1)) : -1;
        // Only the external volume and these four collections are served. The phone's provider
        // also takes volumes such as internal and external_primary, which throw here.
        if (segments.isEmpty() || !"external".equals(segments.get(0)) || kind < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return new int[] {-1, FileColumns.MEDIA_TYPE_IMAGE, FileColumns.MEDIA_TYPE_AUDIO, FileColumns.MEDIA_TYPE_VIDEO}[kind];
    }

    /** The caller's selection limited to the uri's media type and row; the limits are parameters. */
    private static String where(Uri uri, String selection, List<String> args) {
        StringBuilder where = new StringBuilder();
        int type = mediaTypeOf(uri);
        if (type >= 0) {
            where.append("media_type=?");
            args.add(String.valueOf(type));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(where.length() > 0 ? " AND " : "").append("_id=?");
            args.add(last);
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(where.length() > 0 ? " AND " : "").append("(").append(selection).append(")");
        }
        return where.length() > 0 ? where.toString() : null;
    }

    private static String[] withCallerArgs(List<String> args, String[] selectionArgs) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args);
        return db.query(TABLE, projection, where, withCallerArgs(args, selectionArgs), null, null, sortOrder);
    }

    /**
     * No change is reported to content observers after an insert, update or delete, unlike the
     * phone's provider.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(FileColumns.DATA);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (mediaTypeOf(uri) >= 0 && !file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        ContentValues row = new ContentValues(values);
        fillFromDisk(row, file);
        row.putAll(values);
        long id = findId(path);
        if (id < 0) {
            id = db.insert(TABLE, null, row);
        } else {
            db.update(TABLE, row, "_id=?", new String[] {String.valueOf(id)});
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args);
        ContentValues row = new ContentValues();
        String path = values.getAsString(FileColumns.DATA);
        if (path != null) {
            // A moved file's row takes its new name and type.
            fillFromDisk(row, new File(path));
        }
        row.putAll(values);
        return db.update(TABLE, row, where, withCallerArgs(args, selectionArgs));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args);
        String[] allArgs = withCallerArgs(args, selectionArgs);
        try (Cursor c = db.query(TABLE, new String[] {FileColumns.DATA}, where, allArgs, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete(TABLE, where, allArgs);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return super.call(method, arg, extras);
        }
        long id = scan(new File(arg));
        Bundle out = new Bundle();
        if (id >= 0) {
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
        }
        return out;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {FileColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[] {FileColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
