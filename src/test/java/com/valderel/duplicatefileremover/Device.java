package com.valderel.duplicatefileremover;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The device's part, for the start and the tests: its external storage folder, a removable volume,
 * and the device's media store and external-storage documents provider from stubs/.
 */
public final class Device {

    public static final String DOCUMENTS_AUTHORITY = "com.android.externalstorage.documents";

    private Device() {
    }

    public static void setUp(File externalStorage, File removableVolume) {
        // The app's external storage directory becomes this folder.
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.toPath());
        // Static, so each setUp call replaces the volume of the previous one.
        RemovableVolume.folder = removableVolume;
        // Created under "media", the media store's authority, so the app's queries reach this
        // provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        ProviderInfo info = new ProviderInfo();
        info.authority = DOCUMENTS_AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // Both directions need MANAGE_DOCUMENTS, so the app reaches the tree only through a
        // granted URI permission.
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
    }

    /** Waits for the app's AsyncTasks, then runs what the main looper has due now. */
    public static void finishBackgroundWork() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Needs three quiet checks in a row, 20 ms apart (at least 60 ms), so work that finished
        // work starts is still seen; any busy check resets the count, and nothing bounds the wait.
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(20);
            boolean busy = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            // Runs what the finished tasks posted to the main looper, such as their results.
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The removable volume, listed by getExternalFilesDirs after the primary one as on a device. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class RemovableVolume extends ShadowContextImpl {
        static File folder;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File primary = getExternalFilesDir(type);
            if (folder == null) {
                return new File[]{primary};
            }
            // Mirrors the app's files folder layout on the volume.
            File files = new File(folder, "Android/data/com.valderel.duplicatefileremover/files");
            // A type adds its subfolder, as it does for the primary folder.
            return new File[]{primary, type == null ? files : new File(files, type)};
        }
    }
}
