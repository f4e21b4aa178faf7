/*
 * A content provider playing another app that shares files: the URI's path is an absolute file
 * path, and query, getType and openFile read that file's name, type and bytes. query returns a
 * single row with only DISPLAY_NAME, whatever projection is asked for. Inserts, updates and
 * deletes throw.
 */
package ir.sytanor.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Plays another app that shares files: content://sharing.app/PATH serves the file at PATH with its
 * name and type, as a FileProvider would. A "name" query parameter gives another display name.
 */
public final class SharingApp extends ContentProvider {

    /**
     * The same authority is used by install, by uriOf and by MainActivityTest when it claims this
     * provider for the app's own package.
     */
    static final String AUTHORITY = "sharing.app";

    /** Registers the provider in the running Robolectric sandbox. */
    static void install() {
        Robolectric.setupContentProvider(SharingApp.class, AUTHORITY);
    }

    static Uri uriOf(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
            .path(file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String name = uri.getQueryParameter("name");
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        // The "name" parameter overrides the file's own name, which lets tests offer names holding
        // slashes.
        cursor.addRow(new Object[]{name != null ? name : new File(uri.getPath()).getName()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = new File(uri.getPath()).getName();
        // With no dot, lastIndexOf gives -1 and the whole name is used as the extension;
        // "photo.PNG" gives "png" and then "image/png", and an unknown extension gives null.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file always opens read-only; a missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
