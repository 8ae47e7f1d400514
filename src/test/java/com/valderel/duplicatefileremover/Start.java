/*
 * Runs the app as a scripted device session: main hands its arguments to the one JUnit test
 * through a system property, and the test sets up storage, launches the app's launch activity,
 * then clicks each tap's view in turn and prints the screen. Launched activities sit in a stack of
 * controllers whose top is the current screen. open pauses and stops the top before pushing a new
 * one. settle pops finished ones and brings back the one below. After every click, settle loops
 * until a pass starts nothing new. find and printViews both walk the views through collect, which
 * keeps only shown views in depth-first order.
 */
package com.valderel.duplicatefileremover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app under Robolectric as a device would. Arguments: the folder that stands
 * for the device's external storage, then optionally sdcard=FOLDER for a removable volume, then the
 * taps, each a view id name (name#N for the N-th view with that id) or the text of a button in the
 * open dialog or on the screen. After each tap it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RemovableVolume.class)
public class Start {

    /**
     * The application Robolectric built for this test; its package name and resources give the
     * launch intent, the id numbers of tap names and the entry names printed for views.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * current() peeks at this deque, so it must never be empty once run has opened the launch
     * activity; settle never pops the last entry.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * getLastRequestedPermission keeps returning the same request object, so this identity check
     * stops settle from answering it again and looping forever.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;
    /**
     * The latest toast stays the latest across taps, so it is printed only when it is a different
     * object from the one printed before.
     */
    private CharSequence shownToast;
    /**
     * Null when no sdcard= argument is given; then a document-tree request falls through and is
     * printed as an intent sent outside the app.
     */
    private File sdcard;

    public static void main(String[] args) {
        // JUnit cannot pass arguments to a test, so they travel newline-joined in a property; the
        // exit code is 0 only when the test passed.
        System.setProperty("start.args", String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // With no arguments the property splits into one empty string, and new File("") resolves
        // to the working directory. Example: "/tmp/phone", "sdcard=/tmp/card", "item#2" gives
        // storage /tmp/phone, sdcard /tmp/card and one tap.
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").split("\n")));
        File storage = new File(args.remove(0)).getAbsoluteFile();
        // Only the argument right after the storage folder is checked for sdcard=; any later one
        // is treated as a tap.
        if (!args.isEmpty() && args.get(0).startsWith("sdcard=")) {
            sdcard = new File(args.remove(0).substring("sdcard=".length())).getAbsoluteFile();
        }
        Device.setUp(storage, sdcard);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        print("start");
        for (String tap : args) {
            // A tap that matches nothing is reported and skipped; the remaining taps still run.
            View view = find(tap);
            if (view == null) {
                System.out.println("\n== " + tap + ": nothing on the screen to tap");
                continue;
            }
            view.performClick();
            settle();
            print(tap);
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    /**
     * setup() takes the new activity through create, start and resume; pausing and stopping the
     * covered one first gives it the lifecycle a device would.
     */
    private void open(Intent intent) throws ClassNotFoundException {
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(activity, intent).setup());
    }

    // Runs the app's background work and posts, then does what the device does next: answers a
    // permission request as a user who allows it, opens the app's own activities, answers the
    // document-tree picker with the removable volume, and goes back when an activity finishes.
    private void settle() throws Exception {
        // Answering a permission, opening or closing an activity can each post more work, so
        // passes repeat until one changes nothing.
        boolean changed = true;
        while (changed) {
            Device.finishBackgroundWork();
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            changed = false;
            // Only the last request is looked at, so if two are made in one pass only the later
            // one is answered.
            ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
            if (request != null && request != answeredRequest) {
                answeredRequest = request;
                // Granting in the shadow application as well makes later permission checks by the
                // app see the grant.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                System.out.println("\n(device: storage permission allowed)");
                current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                changed = true;
            }
            Intent next;
            // Every started intent is drained in this pass. The permission-request intent is
            // skipped because the request itself was answered above.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    continue; // answered above, as the user allows it
                }
                changed = true;
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    open(next);
                } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(next.getAction()) && sdcard != null) {
                    // The document id is the sdcard folder's name plus a colon, the root id form
                    // ExternalStorageProvider expects; for /tmp/card it is "card:".
                    Uri tree = DocumentsContract.buildTreeDocumentUri(Device.DOCUMENTS_AUTHORITY, sdcard.getName() + ":");
                    System.out.println("\n(device: the user picks the SD card " + tree + ")");
                    // Delivers the result to the current activity's onActivityResult, with read
                    // and write grant flags as a picker sets them.
                    shadowOf(current()).receiveResult(next, Activity.RESULT_OK, new Intent().setData(tree)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                } else {
                    System.out.println("\n(intent sent outside the app: " + next.toUri(0) + ")");
                }
            }
            // Stops at one screen, so the launch activity stays current even after it finishes;
            // restart().resume() brings the uncovered screen back to the foreground.
            while (screens.size() > 1 && current().isFinishing()) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
                changed = true;
            }
        }
    }

    private View openDialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed gives null, so find and print ignore it.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /**
     * The dialog is searched before the screen, so its buttons win over equal text behind it.
     * index counts id matches across both roots. Example: "item#2" skips the first view with that
     * id and returns the second. Unknown names give id 0, leaving only text matches, and any
     * TextView whose whole text equals the tap is returned at once. A non-number after '#' makes
     * parseInt throw.
     */
    private View find(String tap) {
        String[] nameAndIndex = tap.split("#");
        int id = app.getResources().getIdentifier(nameAndIndex[0], "id", app.getPackageName());
        int index = nameAndIndex.length > 1 ? Integer.parseInt(nameAndIndex[1]) : 1;
        for (View root : new View[]{openDialogView(), current().getWindow().getDecorView()}) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                boolean isText = view instanceof TextView && tap.contentEquals(((TextView) view).getText());
                if ((id != 0 && view.getId() == id && --index == 0) || isText) {
                    return view;
                }
            }
        }
        return null;
    }

    private void collect(View view, List<View> views) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // entirely.
        if (view == null || !view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private void print(String tap) {
        System.out.println("\n== after " + tap + ": " + current().getClass().getSimpleName());
        printViews(current().getWindow().getDecorView());
        View dialog = openDialogView();
        if (dialog != null) {
            System.out.println("-- dialog:");
            printViews(dialog);
        }
        // Robolectric keeps the latest toast even after it would have vanished, hence the check
        // against shownToast.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != shownToast) {
            System.out.println("-- toast: " + toast);
            shownToast = toast;
        }
    }

    // Each visible text, check box and image view; a view of the app's with an id is named
    // (name#N for the N-th with that id), so that it can be tapped.
    private void printViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        Map<String, Integer> seen = new HashMap<>();
        for (View view : views) {
            String shown;
            // A CompoundButton with text is also a Button, so it falls through to the next branch
            // and prints as [text].
            if (view instanceof CompoundButton && ((CompoundButton) view).getText().length() == 0) {
                shown = ((CompoundButton) view).isChecked() ? "[x]" : "[ ]";
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                shown = view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText().toString();
            } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
                shown = "(image)";
            } else {
                continue;
            }
            String name = "";
            // The top byte 0x7f marks resource ids of the app's own package, so framework views
            // such as dialog buttons print unnamed.
            if ((view.getId() >>> 24) == 0x7f) {
                String entry = app.getResources().getResourceEntryName(view.getId());
                // Counts per entry name: three views "row" print as row, row#2, row#3.
                int n = seen.merge(entry, 1, Integer::sum);
                name = entry + (n > 1 ? "#" + n : "") + ": ";
            }
            System.out.println("  " + name + shown);
        }
    }
}
