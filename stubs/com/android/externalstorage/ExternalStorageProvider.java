// Stand-in for the device's external-storage documents provider (authority
// com.android.externalstorage.documents): it serves the files of the removable volumes as
// documents with ids "VOLUME:relative/path", VOLUME being the volume folder's name. The start and
// the tests register it as the device has it.
package com.android.externalstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorageProvider extends DocumentsProvider {

    private static final String[] DEFAULT_PROJECTION = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME};

    // The removable volumes: each of the app's external files folders after the primary one, cut
    // before "/Android/data".
    public static List<File> removableVolumes(Context context) {
        List<File> volumes = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            String path = dirs[i].getPath();
            volumes.add(new File(path.substring(0, path.indexOf("/Android/data"))));
        }
        return volumes;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Resolves only ids of removable volumes, whereas the device's provider also serves primary
     * storage under the id prefix "primary:".
     */
    private File fileOf(String documentId) throws FileNotFoundException {
        int colon = documentId.indexOf(':');
        for (File volume : removableVolumes(getContext())) {
            if (colon > 0 && volume.getName().equals(documentId.substring(0, colon))) {
                return new File(volume, documentId.substring(colon + 1));
            }
        }
        throw new FileNotFoundException("No volume for " + documentId);
    }

    // A volume's root is "VOLUME:", its children "VOLUME:name"; deeper ones are joined with '/'.
    private static String childPrefix(String parentDocumentId) {
        return parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/";
    }

    private void addRow(MatrixCursor cursor, String documentId, File file) {
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, file.getName());
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_PROJECTION);
        addRow(cursor, documentId, fileOf(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_PROJECTION);
        File[] children = fileOf(parentDocumentId).listFiles();
        for (File child : children != null ? children : new File[0]) {
            addRow(cursor, childPrefix(parentDocumentId) + child.getName(), child);
        }
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(childPrefix(parentDocumentId));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File file = new File(fileOf(parentDocumentId), displayName);
        try {
            // An existing name makes this throw, whereas the device's provider picks a unique name
            // instead.
            boolean created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            if (!created) {
                throw new IllegalStateException("Could not create " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return childPrefix(parentDocumentId) + displayName;
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        // A non-empty folder fails to delete here and throws; the device's provider deletes its
        // contents first.
        if (!fileOf(documentId).delete()) {
            throw new IllegalStateException("Could not delete " + documentId);
        }
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Lists no roots and opens no documents, unlike the device's provider.
        throw new UnsupportedOperationException("The app lists no roots");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) {
        throw new UnsupportedOperationException("The app opens no documents");
    }
}
