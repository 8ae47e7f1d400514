/*
 * Tests the results screen after a search. It covers the default selection that leaves one file
 * per group unchecked, the count-and-size summary, the delete confirmation and its effect on disk,
 * the SD-card dialog when a delete fails, deletion through a granted document tree, opening a file
 * from its thumbnail, and Close. Deletes run as background tasks, so each test waits with
 * Device.finishBackgroundWork and advances the main looper before checking what followed.
 */
package com.valderel.duplicatefileremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import com.valderel.duplicatefileremover.activities.SectionedRV;
import com.valderel.duplicatefileremover.activities.SuccessScreen;
import com.valderel.duplicatefileremover.utils.AppPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;

public class ResultsScreenTest extends AppTest {

    private String summary(SectionedRV results) {
        return ((TextView) results.findViewById(R.id.fileSizeDetails)).getText().toString();
    }

    /**
     * Three 1 KB copies and two 2 KB copies make two groups. By default two of the first and one
     * of the second are checked: 2 × 1 KB + 1 × 2 KB = 4 KB, hence the 3-file, 4.00 KB summary.
     */
    private SectionedRV threeAndTwoCopies() throws Exception {
        for (String name : new String[]{"a1", "a2", "a3"}) {
            file(storage, "DCIM/" + name + ".jpg", 1024, 1);
        }
        file(storage, "DCIM/b1.jpg", 2048, 2);
        file(storage, "Pictures/b2.jpg", 2048, 2);
        return results(R.id.btn_image);
    }

    /**
     * Group order is not fixed, so this picks the group whose row count matches and assumes the
     * two sizes differ.
     */
    private static List<View> groupOf(SectionedRV results, int size) {
        List<List<View>> groups = groups(results);
        return groups.get(0).size() == size ? groups.get(0) : groups.get(1);
    }

    /**
     * Finds Delete by its text and returns the latest dialog, which is either the confirmation or
     * the no-selection notice.
     */
    private static AlertDialog tapDelete(SectionedRV results) {
        button(results, "Delete").performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void selectionKeepsOneFileOfEachGroupUnchecked() throws Exception {
        SectionedRV results = threeAndTwoCopies();
        for (List<View> group : groups(results)) {
            // In the default selection, the first row of each group is unchecked and every later
            // row is checked.
            assertFalse(checkBox(group.get(0)).isChecked());
            for (View row : group.subList(1, group.size())) {
                assertTrue(checkBox(row).isChecked());
            }
        }
        assertEquals("(3File(s),4.00 KB size) ", summary(results));

        List<View> three = groupOf(results, 3);
        // Checking the unchecked first row would select the whole three-copy group. The screen
        // leaves it unchecked, shows the toast and keeps the summary unchanged.
        checkBox(three.get(0)).performClick();
        assertFalse(checkBox(three.get(0)).isChecked());
        assertEquals("Not All items can be selected from this group", ShadowToast.getTextOfLatestToast());
        assertEquals("(3File(s),4.00 KB size) ", summary(results));

        checkBox(three.get(1)).performClick();
        // Unchecking one 1 KB copy removes one file and 1 KB: 2 files, 3.00 KB.
        assertEquals("(2File(s),3.00 KB size) ", summary(results));

        // A second scan starts again from the default selection.
        SectionedRV again = results(R.id.btn_image);
        // A new results screen shows the default 3 files and 4.00 KB again, so the edited
        // selection does not carry over.
        assertEquals("(3File(s),4.00 KB size) ", summary(again));
    }

    @Test
    public void deleteRemovesExactlyTheCheckedFilesAndShowsTheSummary() throws Exception {
        SectionedRV results = threeAndTwoCopies();
        // Rows are captured now so their paths can still be read after the files are deleted.
        List<List<View>> groups = groups(results);

        AlertDialog confirm = tapDelete(results);
        assertEquals("Delete Files", shadowOf(confirm).getTitle().toString());
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        // Cancel must leave all five files in place across the two folders.
        assertEquals(5, new File(storage, "DCIM").list().length + new File(storage, "Pictures").list().length);

        press(tapDelete(results), DialogInterface.BUTTON_POSITIVE);
        Device.finishBackgroundWork();
        assertEquals("Deleting duplicates..", ((TextView) results.findViewById(R.id.searchingTv)).getText().toString());
        // Each group's unchecked first file survives, and every checked file is gone.
        for (List<View> group : groups) {
            assertTrue(new File(path(group.get(0))).exists());
            for (View row : group.subList(1, group.size())) {
                assertFalse(new File(path(row)).exists());
            }
        }

        // The success screen starts after a delay; advancing the main looper by 2 seconds runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SuccessScreen success = next(results, SuccessScreen.class);
        // The success screen must receive the same summary text the results screen showed before
        // deleting.
        assertEquals("(3File(s),4.00 KB size) ", texts(success, R.id.fileSizeDeleted).get(0));
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isFinishing());
    }

    @Test
    public void aFailedDeleteListsWhatIsLeftAndAsksForTheSdCard() throws Exception {
        SectionedRV results = threeAndTwoCopies();
        // A tree granted earlier, on a card that holds none of these files.
        AppPreference.setTREE_URI(app, DocumentsContract.buildTreeDocumentUri(Device.DOCUMENTS_AUTHORITY, "sdcard:"));
        // first and second are the two groups in list order, whichever sizes they hold.
        List<View> first = groups(results).get(0);
        List<View> second = groups(results).get(1);
        // The first file the delete tries can't be deleted: a folder with a file in it takes its
        // place. The others go.
        File kept = new File(path(first.get(first.size() - 1)));
        // Replacing the file with a non-empty folder of the same name makes File.delete fail on
        // that path.
        assertTrue(kept.delete());
        file(kept, "inside", 1, 1);

        press(tapDelete(results), DialogInterface.BUTTON_POSITIVE);
        Device.finishBackgroundWork();

        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.grantSDcardAccess).isShown());
        // When the stored tree cannot reach the file, the saved tree URI is cleared to an empty
        // string and the SD-card access dialog is shown.
        assertEquals("", AppPreference.getTREE_URI(app));
        // The list is rebuilt from what remains. The kept file stays with its group's unchecked
        // first file, and the other group keeps only its first file.
        assertEquals(Set.of(Set.of(path(first.get(0)), kept.getPath()), Set.of(path(second.get(0)))), paths(results));
    }

    @Test
    public void deleteWithNothingCheckedSaysNoFilesSelected() throws Exception {
        file(storage, "DCIM/a1.jpg", 1024, 1);
        file(storage, "DCIM/a2.jpg", 1024, 1);
        SectionedRV results = results(R.id.btn_image);
        // Unchecking the only checked row leaves nothing selected, so Delete shows a notice
        // instead of the confirmation.
        checkBox(groups(results).get(0).get(1)).performClick();

        assertEquals("No Files Selected", shadowOf(tapDelete(results)).getTitle().toString());
    }

    @Test
    public void sdCardFilesAreDeletedThroughTheGrantedDocumentTree() throws Exception {
        File sdcard = folders.newFolder("sdcard");
        // Sets up the device again with a removable volume, which getExternalFilesDirs lists after
        // the primary one.
        Device.setUp(storage, sdcard);
        file(sdcard, "DCIM/d1.jpg", 1024, 1);
        file(sdcard, "Camera/d2.jpg", 1024, 1);
        SectionedRV results = results(R.id.btn_image);
        File checked = new File(path(groups(results).get(0).get(1)));
        // The checked file is gone from the volume's folder, so File.delete() fails.
        assertTrue(checked.delete() && checked.getParentFile().delete());

        press(tapDelete(results), DialogInterface.BUTTON_POSITIVE);
        Device.finishBackgroundWork();
        Dialog sdDialog = ShadowDialog.getLatestDialog();
        assertTrue(sdDialog.isShowing());
        // The grant button must launch the system tree picker for a result.
        sdDialog.findViewById(R.id.grantSDcardAccess).performClick();

        Intent picker = shadowOf(results).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(Device.DOCUMENTS_AUTHORITY, "sdcard:");
        // Returns the card's tree with read and write grants. The screen must store the URI and
        // hold a persisted permission on it.
        shadowOf(results).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(tree.toString(), AppPreference.getTREE_URI(app));
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // The second delete goes through the stored document tree instead of File.delete.
        press(tapDelete(results), DialogInterface.BUTTON_POSITIVE);
        Device.finishBackgroundWork();
        // The tree walk made the missing folder again through the provider, then deleted the file.
        assertTrue(checked.getParentFile().isDirectory());
        assertFalse(checked.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SuccessScreen.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAThumbnailOpensTheFileWithItsMimeFamily() throws Exception {
        file(storage, "Music/s1.mp3", 1024, 1);
        file(storage, "Music/s2.mp3", 1024, 1);
        SectionedRV results = results(R.id.btn_audio);
        View row = groups(results).get(0).get(0);

        row.findViewById(R.id.img_thumbnail).performClick();

        Intent view = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(path(row))), view.getData());
        assertEquals("audio/*", view.getType());
    }

    @Test
    public void closeFinishesTheResultsScreen() throws Exception {
        SectionedRV results = results(R.id.btn_video);

        // No files were written for this search; Close is still found by its text and must finish
        // the screen.
        button(results, "Close").performClick();

        assertTrue(results.isFinishing());
    }
}
