package com.valderel.duplicatefileremover;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valderel.duplicatefileremover.activities.MainActivity;
import com.valderel.duplicatefileremover.activities.SectionedRV;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device as the start has it: a folder for its external storage with its media store, storage
 * permission granted; and the app's screens as it joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RemovableVolume.class)
public abstract class AppTest {

    /**
     * Gives each test a new folder and deletes it afterwards, so no files carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected File storage;

    @Before
    public void setUpDevice() throws IOException {
        storage = folders.newFolder("storage");
        // No removable volume here; tests that need one call Device.setUp again.
        Device.setUp(storage, null);
        // Tests start past the permission prompt; MainScreenTest denies these again where it needs
        // to.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file of the given size whose bytes all equal fill. */
    protected static File file(File folder, String path, int size, int fill) throws IOException {
        File file = new File(folder, path);
        // Makes missing parent folders so nested paths such as "DCIM/a1.jpg" work.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < size; i++) {
                // write(int) writes only the low 8 bits, so equal size and fill give
                // byte-identical files.
                out.write(fill);
            }
        }
        return file;
    }

    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a category on the main screen and waits for the results screen's search. */
    protected static SectionedRV results(int categoryButton) throws InterruptedException {
        MainActivity main = launch();
        main.findViewById(categoryButton).performClick();
        SectionedRV results = next(main, SectionedRV.class);
        // The search runs in the background, so the list stays empty until this returns.
        Device.finishBackgroundWork();
        return results;
    }

    /** The views with the given id on the activity's screen, in order. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> List<V> views(Activity activity, int id) {
        List<V> found = new ArrayList<>();
        // Depth-first in screen order: each group's children go to the front in reverse, so the
        // first child comes out next.
        List<View> open = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        while (!open.isEmpty()) {
            View view = open.remove(0);
            if (view.getId() == id) {
                found.add((V) view);
            }
            if (view instanceof ViewGroup) {
                for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                    open.add(0, ((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return found;
    }

    protected static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The button or link with the given text on the activity's screen. */
    protected static View button(Activity activity, String text) {
        // Only views without an id are searched; contentEquals compares the CharSequence text with
        // the String.
        for (View view : views(activity, View.NO_ID)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /** The item rows of the results list, group by group, as the headers split them. */
    protected static List<List<View>> groups(SectionedRV results) {
        List<List<View>> groups = new ArrayList<>();
        ViewGroup list = results.findViewById(R.id.recycler_view);
        // Only rows laid out as children are seen; the first child must be a header, or the add
        // below has no group to go into.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getId() == R.id.header_id) {
                groups.add(new ArrayList<>());
            } else {
                groups.get(groups.size() - 1).add(row);
            }
        }
        return groups;
    }

    /** Each group's paths, with neither the groups nor their rows in any order. */
    protected static Set<Set<String>> paths(SectionedRV results) {
        // Sets, because the search fixes no order for the groups or for their rows.
        Set<Set<String>> paths = new HashSet<>();
        for (List<View> group : groups(results)) {
            Set<String> groupPaths = new HashSet<>();
            for (View row : group) {
                groupPaths.add(path(row));
            }
            paths.add(groupPaths);
        }
        return paths;
    }

    protected static String path(View row) {
        return ((TextView) row.findViewById(R.id.image_path)).getText().toString();
    }

    protected static CheckBox checkBox(View row) {
        return row.findViewById(R.id.checkbox);
    }

    /** Presses a dialog's button; its listener runs once the main looper idles. */
    protected static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
