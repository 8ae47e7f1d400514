/*
 * Tests the main screen: its launcher entry and four category buttons, the storage-permission flow
 * under request code 13 with its dialogs, and the links to store pages and the privacy policy.
 * Each test launches MainActivity under Robolectric and checks the intents it starts, the dialogs
 * it shows and the toasts it raises. The rate panel's visibility is checked on a fresh launch,
 * because a rate choice must keep the panel hidden on later launches.
 */
package com.valderel.duplicatefileremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.valderel.duplicatefileremover.activities.MainActivity;
import com.valderel.duplicatefileremover.activities.SectionedRV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * Both storage permissions are denied together, so a tap on a category has to request them.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void launcherActivityShowsTheFourCategories() {
        // Resolves the launch intent through the package manager, so the test checks which
        // activity the manifest declares as the launcher, not just that MainActivity can start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("Images", ((Button) main.findViewById(R.id.btn_image)).getText().toString());
        assertEquals("Videos", ((Button) main.findViewById(R.id.btn_video)).getText().toString());
        assertEquals("Audio", ((Button) main.findViewById(R.id.btn_audio)).getText().toString());
        assertEquals("Documents", ((Button) main.findViewById(R.id.btn_files)).getText().toString());
        assertTrue(main.findViewById(R.id.rateusLayout).isShown());
        assertTrue(main.findViewById(R.id.adView).isShown());
    }

    /**
     * Taps the Documents button and returns the intent it started, either the permission request
     * or the results screen.
     */
    private static Intent tapCategory(MainActivity main) {
        main.findViewById(R.id.btn_files).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Plays the system's reply to the last permission request. It checks code 13, grants both
     * permissions in the shadow application when granting so later checks pass, reports the same
     * result for both entries, and idles the main looper so posted dialogs and toasts appear.
     */
    private void answer(MainActivity main, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(13, request.requestCode);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        main.onRequestPermissionsResult(13, request.requestedPermissions, new int[]{result, result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storagePermissionIsAskedForAndItsAnswersHandled() {
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity main = launch();

        // Refused, the system may ask again: the explanation dialog's OK asks again.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tapCategory(main).getAction());
        // With a rationale allowed for READ, a denial must bring up the explanation dialog rather
        // than the settings route.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answer(main, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permissiondesc), shadowOf(dialog).getMessage().toString());
        ShadowActivity.PermissionsRequest refused = shadowOf(main).getLastRequestedPermission();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // A different request object after OK shows the app asked again.
        assertNotSame(refused, shadowOf(main).getLastRequestedPermission());

        // Refused for good: the dialog's OK opens this app's settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // With no rationale, the denial is treated as permanent. The dialog's OK must lead to the
        // app-details settings, with a package: URI naming this app.
        answer(main, PackageManager.PERMISSION_DENIED);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        // Granted: the toast, then a tap opens the category.
        tapCategory(main);
        // After the granted answer, the toast appears, and the next tap starts SectionedRV with
        // the Type extra getFiles for Documents.
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertEquals("Permission Successfully granted", ShadowToast.getTextOfLatestToast());
        Intent results = tapCategory(main);
        assertEquals(SectionedRV.class.getName(), results.getComponent().getClassName());
        assertEquals("getFiles", results.getStringExtra("Type"));
    }

    /**
     * Each store link must be a VIEW intent on the Play Store details URL whose id is the given
     * package.
     */
    private static void assertStorePage(String packageName, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + packageName, intent.getDataString());
    }

    @Test
    public void rateThisAppOpensTheStorePageAndHidesThePanelFromTheNextLaunch() {
        MainActivity main = launch();

        // button() matches only views without an id, so the rate link is found by its visible
        // text.
        button(main, "Rate this app").performClick();

        assertStorePage(app.getPackageName(), shadowOf(main).getNextStartedActivity());
        // A new launch must keep the rate panel hidden after the link was used.
        assertFalse(launch().findViewById(R.id.rateusLayout).isShown());
    }

    private static AlertDialog installDialog(MainActivity main, int item) {
        main.findViewById(item).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void otherAppsOfferInstallRateUsAndCancel() {
        MainActivity main = launch();

        // Each install item opens an AlertDialog. Positive opens the named app's store page,
        // negative closes it with nothing started and the rate panel still shown, and neutral
        // rates this app and hides the panel for later launches.
        AlertDialog photoVault = installDialog(main, R.id.installPhotoHide);
        assertEquals("Install this app", shadowOf(photoVault).getTitle().toString());
        press(photoVault, DialogInterface.BUTTON_POSITIVE);
        assertStorePage("com.valderel.photovault", shadowOf(main).getNextStartedActivity());

        press(installDialog(main, R.id.installSimPhoneDetails), DialogInterface.BUTTON_POSITIVE);
        assertStorePage("com.valderel.simphonedetails", shadowOf(main).getNextStartedActivity());

        AlertDialog cancelled = installDialog(main, R.id.installFindMyphone);
        press(cancelled, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cancelled.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(launch().findViewById(R.id.rateusLayout).isShown());

        press(installDialog(main, R.id.installFamilyapp), DialogInterface.BUTTON_NEUTRAL);
        assertStorePage(app.getPackageName(), shadowOf(main).getNextStartedActivity());
        assertFalse(launch().findViewById(R.id.rateusLayout).isShown());
    }

    @Test
    public void privacyPolicyOpensInABrowser() {
        MainActivity main = launch();

        button(main, "Privacy Policy").performClick();

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme and the page name at the end of the URL are checked, not the host.
        assertEquals("http", browser.getData().getScheme());
        assertTrue(browser.getDataString().endsWith("privacy-policy.html"));
    }
}
