/*
 * Main screen that opens SectionedRV for images, videos, audio or other files, after first making
 * sure storage permission is held. Each category button passes a Type extra matching the strings
 * SectionedAdapter checks. It also offers rate-us, app-promotion and privacy-policy actions. The
 * "myapp" preferences holding tick state are cleared when this screen is created and when it is
 * destroyed. When storage access is refused, the permission result handler either asks again or
 * sends the user to the app's settings page.
 */
package com.valderel.duplicatefileremover.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.valderel.duplicatefileremover.R;
import com.valderel.duplicatefileremover.utils.ActivityStackManager;
import com.valderel.duplicatefileremover.utils.AppPreference;
import com.valderel.duplicatefileremover.utils.InitAdview;
import com.valderel.duplicatefileremover.utils.Permissions;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Clearing "myapp" wipes every tick state CheckBoxSession stored, so paths read as ticked
        // again by default.
        final SharedPreferences prefs = getSharedPreferences("myapp", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();

        setButtonListeners();
        // InitAdview is built with this activity and not kept.
        new InitAdview(this);
        // The rate-us row stays visible until the preference says otherwise; rateThisApp and the
        // Rate Us button in showAd set it.
        if (!AppPreference.isShowRateUsLayout(this)){
            findViewById(R.id.rateusLayout).setVisibility(View.GONE);
        }


    }

    public void setButtonListeners(){
        findViewById(R.id.btn_image).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_audio).setOnClickListener(this);
        findViewById(R.id.btn_files).setOnClickListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing on destroy as well drops tick state left behind by SectionedRV screens opened
        // from here.
        final SharedPreferences prefs = getSharedPreferences("myapp", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();

    }

    @Override
    public void onClick(View v) {
        // Each button passes its category in the Type extra. Without storage permission the button
        // only requests it, so the user must tap again after granting.
        switch (v.getId()) {
            case R.id.btn_image:
                if (Permissions.hasStoragePermissions(this)) {
                    Intent intent = new Intent(MainActivity.this, SectionedRV.class);
                    Bundle extras = new Bundle();
                    extras.putString("Type", "getImages");
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {

                    Permissions.getStoragePermissions(MainActivity.this);

                }

                break;

            case R.id.btn_audio:
                if (Permissions.hasStoragePermissions(this)) {
                    Intent intent = new Intent(MainActivity.this, SectionedRV.class);
                    Bundle extras = new Bundle();
                    extras.putString("Type", "getAudios");
                    intent.putExtras(extras);
                    startActivity(intent);

                } else {
                    Permissions.getStoragePermissions(MainActivity.this);
                }
                break;

            case R.id.btn_files:
                if (Permissions.hasStoragePermissions(this)) {
                    Intent intent = new Intent(MainActivity.this, SectionedRV.class);
                    Bundle extras = new Bundle();
                    extras.putString("Type", "getFiles");
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    Permissions.getStoragePermissions(MainActivity.this);
                }
                break;
            case R.id.btn_video:
                if (Permissions.hasStoragePermissions(this)) {
                    Intent intent = new Intent(MainActivity.this, SectionedRV.class);
                    Bundle extras = new Bundle();
                    extras.putString("Type", "getVideos");
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    Permissions.getStoragePermissions(MainActivity.this);
                }
                break;
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            // Only request code 13 is handled; other codes are ignored.
            case 13:
                if (!Permissions.hasStoragePermissions(MainActivity.this)) {
                    // Manifest here is android.Manifest from the import, not the app's own
                    // Manifest class. A true rationale for either permission means a plain denial,
                    // so the request is repeated; otherwise the system will not ask again and only
                    // the settings page can grant it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showAskAgainDialog();
                    } else {
                        showOpenSettingsDialog();
                    }
                } else {

                    Toast.makeText(this, "Permission Successfully granted", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    private void showAskAgainDialog() {
        // this statement is true if the user has denied this permission but hasn't checked "Don't ask again", so we ask him once again
        showDialogOK(getString(R.string.permissiondesc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                Permissions.getStoragePermissions(MainActivity.this);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }


    private void showOpenSettingsDialog() {
        showDialogOK(getString(R.string.permissiondesc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                openPermissionsSettings();
                                break;
                            default:
                                break;
                        }
                    }
                });

    }
    /**
     * One listener receives both buttons; callers act only on BUTTON_POSITIVE, so Cancel just
     * closes the dialog.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.pleasegrantpermission)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    public void openPermissionsSettings() {
        Intent intent = new Intent();
        // Opens this app's details page in system settings, using a package: URI built from the
        // app's own package name.
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


    /**
     * Besides opening the rating flow, stores the flag that hides the rate-us row on the next
     * onCreate.
     */
    public void rateThisApp(View view) {
        ActivityStackManager.rateUs(this);
        AppPreference.saveNeverShowRateUsLayout(this);
    }

    public void adInstall(View view) {
        // Maps each promotion view to the package name of the app it advertises.
        switch (view.getId()) {
            case R.id.installFamilyapp:
                showAd("Install this app","com.pappo.findmyfriends");
                break;
            case R.id.installFindMyphone:
                showAd("Install this app","com.valderel.flpmaps");
                break;
            case R.id.installPhotoHide:
                showAd("Install this app","com.valderel.photovault");
                break;
            case R.id.installSimPhoneDetails:
                showAd("Install this app","com.valderel.simphonedetails");
                break;
        }
    }

    private void showAd(String title, final String packageName) {
        showAppInstallPopup(title, getString(R.string.app_install_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // INSTALL opens the listing for packageName, Rate Us rates this app and
                        // hides the rate-us row next time, and Cancel dismisses.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityStackManager.gotoMyAd(MainActivity.this,packageName);
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                AppPreference.saveNeverShowRateUsLayout(MainActivity.this);
                                ActivityStackManager.rateUs(MainActivity.this);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
    }
    /**
     * One listener serves all three buttons and tells them apart by the which argument.
     */
    private void showAppInstallPopup(String appName, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setTitle(appName)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton("INSTALL", okListener)
                .setNegativeButton("Cancel", okListener)
                .setNeutralButton("Rate Us", okListener)
                .create()
                .show();
    }

    public void gotoPrivacyPolicy(View view) {
        ActivityStackManager.gotoPrivacyPolicy(this);
    }
}
