// Stand-in for the device's media store (authority "media"): it answers from the real files on the
// device's external storage and its removable volumes; the internal volume holds none of the
// user's files. The kind (images, video, audio, or every file) comes from the URI and each file's
// MIME type from its extension. The start and the tests register it as the device has it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.android.externalstorage.ExternalStorageProvider;

import java.io.File;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private static final String[] ALL_COLUMNS = {
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};

    @Override
    public boolean onCreate() {
        return true;
    }

    // Takes selections of the form "column=?"; as in SQL, a null argument matches nothing.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // sortOrder is ignored here; the real store sorts by it.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ALL_COLUMNS);
        if (!"external".equals(uri.getPathSegments().get(0))) {
            return cursor;
        }
        // The kind's MIME family; every file for "file".
        String kind = uri.getPathSegments().get(1);
        String family = kind.equals("file") ? "" : (kind.equals("images") ? "image" : kind) + "/";
        List<File> volumes = ExternalStorageProvider.removableVolumes(getContext());
        volumes.add(0, Environment.getExternalStorageDirectory());
        for (File volume : volumes) {
            // Only the column before the first '=' and the first argument count; the real store
            // runs the selection as SQL.
            addFiles(cursor, volume, family, selection == null ? null : selection.split("=")[0].trim(),
                    selectionArgs == null ? null : selectionArgs[0]);
        }
        return cursor;
    }

    private void addFiles(MatrixCursor cursor, File folder, String family, String selectedColumn, String selectedValue) {
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isDirectory()) {
                addFiles(cursor, file, family, selectedColumn, selectedValue);
                continue;
            }
            String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            String[] row = {file.getAbsolutePath(), file.getName(), mimeType};
            boolean ofKind = family.isEmpty() || (mimeType != null && mimeType.startsWith(family));
            boolean selected = selectedColumn == null
                    || (selectedValue != null && selectedValue.equals(row[indexOf(selectedColumn)]));
            if (ofKind && selected) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : cursor.getColumnNames()) {
                    builder.add(row[indexOf(column)]);
                }
            }
        }
    }

    private static int indexOf(String column) {
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            if (ALL_COLUMNS[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No column " + column);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The app adds no media");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app deletes files directly");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app changes no media");
    }
}
