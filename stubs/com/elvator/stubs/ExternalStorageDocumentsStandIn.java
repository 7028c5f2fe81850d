package com.elvator.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Android's external storage documents provider (authority
 * "com.android.externalstorage.documents"), a part of the phone: the documents of the primary
 * storage, whose ids are "primary:" and the path below the storage folder ("primary:Android/data").
 * It answers what DocumentFile asks through the documents contract on a tree URI: a document's row,
 * a folder's children (".../children"), the file's content and the call that deletes a document (a
 * folder with everything in it). The phone's provider is a DocumentsProvider, whose query Robolectric
 * cannot reach, so this one reads the contract's URIs itself.
 */
public class ExternalStorageDocumentsStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY = "primary:";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        String documentId = DocumentsContract.getDocumentId(uri);
        File file = fileOf(documentId);
        if ("children".equals(uri.getLastPathSegment())) {
            File[] children = file.listFiles();
            String prefix = documentId.endsWith(":") ? documentId : documentId + "/";
            for (File child : children != null ? children : new File[0]) {
                addRow(cursor, prefix + child.getName(), child);
            }
        } else if (file.exists()) {
            addRow(cursor, documentId, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.deleteDocument's call: "android:deleteDocument" with the document's URI. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every other documents call, such as creating or renaming, throws here. The phone's
        // DocumentsProvider answers those calls.
        if (!"android:deleteDocument".equals(method)) {
            throw new UnsupportedOperationException(method);
        }
        File file = fileOf(DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class)));
        if (!file.exists() || !delete(file)) {
            throw new IllegalStateException("cannot delete " + file);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return mimeOf(fileOf(DocumentsContract.getDocumentId(uri)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static File fileOf(String documentId) {
        // Only the primary root is served. The phone's provider also has roots for other volumes,
        // and their ids throw here.
        if (!documentId.startsWith(PRIMARY)) {
            throw new IllegalArgumentException("no such root: " + documentId);
        }
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(PRIMARY.length()));
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        int flags = Document.FLAG_SUPPORTS_DELETE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_MIME_TYPE, mimeOf(file))
                .add(Document.COLUMN_DISPLAY_NAME, file.getName()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, flags).add(Document.COLUMN_SIZE, file.length());
    }

    private static String mimeOf(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String type = MediaProviderStandIn.mimeOf(file.getName());
        return type != null ? type : "application/octet-stream";
    }
}
