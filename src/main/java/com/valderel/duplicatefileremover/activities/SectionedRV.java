/*
 * Finds duplicate files of one media kind on a background task, shows them grouped in a sectioned
 * list, and deletes the entries the user has checked. onCreate starts FetchData. FetchData reads
 * the "Type" extra, has Utility collect and group the files, builds section models, then shows
 * either the list or an empty layout. delete_items confirms that at least one entry is checked and
 * then runs DeleteData, which asks the adapter to delete and then either offers SD card access
 * through the directory picker or moves on to the success screen after a delay. The fields type,
 * hashmapDuplicatedata, recyclerHashmapData and filesDelete are written on AsyncTask worker
 * threads and read on the UI thread.
 */
package com.valderel.duplicatefileremover.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderel.duplicatefileremover.R;
import com.valderel.duplicatefileremover.SectionedRecyclerView.ItemDecoration.DividerItemDecoration;
import com.valderel.duplicatefileremover.SectionedRecyclerView.adapter.SectionedAdapter;
import com.valderel.duplicatefileremover.SectionedRecyclerView.model.CheckBoxSession;
import com.valderel.duplicatefileremover.SectionedRecyclerView.model.SectionDataModel;
import com.valderel.duplicatefileremover.utils.ActivityStackManager;
import com.valderel.duplicatefileremover.utils.AppPreference;
import com.valderel.duplicatefileremover.utils.InitAdview;
import com.valderel.duplicatefileremover.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionedRV extends AppCompatActivity {

    /**
     * Maps a group key to the paths in that group, as returned by Utility.duplicateFinder;
     * FetchData replaces the whole map rather than filling it.
     */
    Map<Integer, List<String>> hashmapDuplicatedata = new HashMap<>();
    SectionedAdapter adapter;
    /**
     * Section models derived from hashmapDuplicatedata; delete_items scans this same list for
     * checked entries, so it must match what the adapter displays.
     */
    List<SectionDataModel> recyclerHashmapData = new ArrayList<>();
    /**
     * Category taken from the "Type" extra in FetchData.onPreExecute; doInBackground and the
     * adapter both rely on it.
     */
    String type;
    Context mContext;
    /**
     * Set in DeleteData.doInBackground on a worker thread and read in onPostExecute; AsyncTask
     * runs those two steps in that order.
     */
    private boolean filesDelete = false;
    private Handler handler = new Handler();
    /**
     * Matched in onActivityResult to recognise the directory picker's result.
     */
    private int REQUEST_CODE_STORAGE_ACCESS = 111;
    private Uri treeUri;
    private Dialog mDialog;
    /**
     * Summary text shown in fileSizeDetails and passed to the success screen; it stays null until
     * count_Files has run.
     */
    private String fileSizeDeleted;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sectioned_rv);
        mContext = SectionedRV.this;
        // execute runs onPreExecute at once on this thread, so type is set before the background
        // step reads it.
        new FetchData().execute("");
        new InitAdview(SectionedRV.this);
        initAd();
    }

    /**
     * Turns a byte total into display text by dividing once by 1024 for KB and again for MB, with
     * two decimals. For example, 3 files and 512,000 bytes give 500 KB and "(3File(s),500.00 KB
     * size) ", while 5,242,880 bytes give 5120 KB, which becomes "5.00 MB".
     */
    public void count_Files(int count, double size_of_files) {
        DecimalFormat df2 = new DecimalFormat("#0.00");

        String fileSize;
        if (count != 0) {
            double df = size_of_files / 1024;
            // The test is strictly greater, so exactly 1024 KB is still shown as "1024.00 KB".
            if (df > 1024) {
                fileSize = df2.format(df / 1024);
                fileSizeDeleted = "(" + count + "File(s)," + fileSize + " MB size) ";
                ((TextView) findViewById(R.id.fileSizeDetails)).setText(fileSizeDeleted);
            } else {
                fileSize = df2.format(df);
                fileSizeDeleted = "(" + count + "File(s)," + fileSize + " KB size) ";
                ((TextView) findViewById(R.id.fileSizeDetails)).setText(fileSizeDeleted);
            }
        } else {
            // A zero count ignores size_of_files entirely.
            fileSizeDeleted = "(0 File(s),0 KB size)";
            ((TextView) findViewById(R.id.fileSizeDetails)).setText(fileSizeDeleted);
        }
    }

    private void initAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_ad_unit_id));
        requestNewInterstitial();
    }

    /**
     * Both test device ids come from string resources, so those devices are sent test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.deviceTestIdAbd))
                .addTestDevice(getResources().getString(R.string.deviceTestIdAnwar))
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Click handler bound from the layout. Without a loaded ad, it finishes at once with the slide
     * animation; otherwise it shows the ad and finishes only in onAdClosed.
     */
    public void finish(View view) {
        if (!mInterstitialAd.isLoaded()) {
            finish();
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
        } else {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every key in the "myapp" preferences file, so nothing stored there outlives this
        // screen.
        getSharedPreferences("myapp", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Loads duplicates off the UI thread, showing a category icon while it works and revealing
     * data_layout only when results exist.
     */
    public class FetchData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The list stays hidden until onPostExecute decides what to show.
            findViewById(R.id.data_layout).setVisibility(View.GONE);
            Intent i = getIntent();
            Bundle bundle = i.getExtras();
            assert bundle != null;
            type = bundle.getString("Type");
            assert type != null;
            // An unrecognised type leaves the loading icon unchanged; doInBackground then skips
            // the lookup as well.
            switch (type) {
                case "getImages":
                    ((ImageView) findViewById(R.id.loadingIv)).setImageResource(R.drawable.ic_photo);
                    break;
                case "getVideos":
                    ((ImageView) findViewById(R.id.loadingIv)).setImageResource(R.drawable.ic_video);
                    break;
                case "getAudios":
                    ((ImageView) findViewById(R.id.loadingIv)).setImageResource(R.drawable.ic_audio);
                    break;
                case "getFiles":
                    ((ImageView) findViewById(R.id.loadingIv)).setImageResource(R.drawable.ic_files);
                    break;
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            assert type != null;
            // All four branches make the same call, so the switch only restricts the lookup to the
            // known types; for any other type hashmapDuplicatedata keeps its earlier value.
            switch (type) {
                case "getImages":
                    hashmapDuplicatedata = Utility.duplicateFinder(Utility.getFilesfromStorage(mContext, type));
                    break;
                case "getVideos":
                    hashmapDuplicatedata = Utility.duplicateFinder(Utility.getFilesfromStorage(mContext, type));
                    break;
                case "getAudios":
                    hashmapDuplicatedata = Utility.duplicateFinder(Utility.getFilesfromStorage(mContext, type));
                    break;
                case "getFiles":
                    hashmapDuplicatedata = Utility.duplicateFinder(Utility.getFilesfromStorage(mContext, type));
                    break;
            }

            // Assigned on the worker thread and read in onPostExecute.
            recyclerHashmapData = Utility.populateData(hashmapDuplicatedata);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.loadingLayout).setVisibility(View.GONE);
            // With no sections, noItemFoundLayout appears and data_layout stays hidden from
            // onPreExecute.
            if (recyclerHashmapData.size() <= 0) {
                findViewById(R.id.noItemFoundLayout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.data_layout).setVisibility(View.VISIBLE);
                setUpRecyclerView(recyclerHashmapData);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds a single-column grid and hands the same GridLayoutManager to the adapter as well as
     * to the RecyclerView.
     */
    public void setUpRecyclerView(List<SectionDataModel> recyclerHashmapData) {

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(SectionedRV.this, null));
        recyclerView.setHasFixedSize(true);
        adapter = new SectionedAdapter(recyclerHashmapData, SectionedRV.this, type);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(SectionedRV.this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs the adapter's deletion off the UI thread, swapping the list for a progress view while
     * it works.
     */
    public class DeleteData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
            findViewById(R.id.avloadingIndicatorViewPacman).setVisibility(View.VISIBLE);
            findViewById(R.id.data_layout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.searchingTv)).setText("Please wait");
        }

        @Override
        protected String doInBackground(String... strings) {
            // The adapter does the deleting here, on the worker thread; its boolean result decides
            // which branch onPostExecute takes.
            if (adapter.updateAdapter(SectionedRV.this)) {
                filesDelete = true;
            } else {
                filesDelete = false;
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // The SD card prompt appears only when deletion reported failure and no tree URI is
            // stored yet. A failure while a URI is already stored still takes the success path.
            if (!filesDelete && AppPreference.getTREE_URI(SectionedRV.this).isEmpty()) {
                showSDCardDialogue();
                findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
                findViewById(R.id.avloadingIndicatorViewPacman).setVisibility(View.GONE);
                findViewById(R.id.data_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
                findViewById(R.id.avloadingIndicatorViewPacman).setVisibility(View.VISIBLE);
                findViewById(R.id.data_layout).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.searchingTv)).setText("Deleting duplicates..");
                // The progress view stays visible during the delay before the success screen.
                gotoSuccessScreenRunnable();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Click handler. The loops stop at the first checked entry, so count acts only as a flag,
     * ending as 0 or 1.
     */
    public void delete_items(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog alertDialog;

        CheckBoxSession checkBoxSession = new CheckBoxSession(SectionedRV.this);
        int count = 0;
        for (int i = 0; i < recyclerHashmapData.size(); i++) {
            if (count > 0) {
                break;
            }
            for (int j = 0; j < recyclerHashmapData.get(i).getContents().size(); j++) {

                if (checkBoxSession.getCheckedStatus(recyclerHashmapData.get(i).getContents().get(j))) {
                    count++;
                }
                if (count > 0) {
                    break;
                }
            }
        }

        // With nothing checked, only an OK button is offered and no deletion can start.
        if (count == 0) {
            alertDialogBuilder.setTitle("No Files Selected");
            alertDialogBuilder.setMessage("Please select at least on Item");
            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        } else {
            alertDialogBuilder.setTitle("Delete Files");
            alertDialogBuilder.setMessage("Do you want to delete files?");
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Deletion starts only from this button, after the user confirms.
                    new DeleteData().execute();
                    arg0.dismiss();
                }
            });
            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Declining only shows the interstitial if one is loaded; the activity stays
                    // open.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }
                        });
                    }
                    arg0.dismiss();
                }
            });
        }
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the permission sheet, whose button opens the system directory picker. The sheet itself
     * is not dismissed here.
     */
    public void showSDCardDialogue() {
        mDialog = new Dialog(this, R.style.actionSheetTheme);
        mDialog.setContentView(R.layout.permission_ask_dialogue);
        try {
            // getWindow can return null, and this catch keeps that from stopping the dialog being
            // shown.
            mDialog.getWindow().getAttributes().windowAnimations = R.style.animationdialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDialog.findViewById(R.id.grantSDcardAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerStorageAccessFramework();
            }
        });
        mDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void triggerStorageAccessFramework() {
        // ACTION_OPEN_DOCUMENT_TREE exists only from API 21, which the TargetApi annotation
        // reflects.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        startActivityForResult(i, REQUEST_CODE_STORAGE_ACCESS);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        if (requestCode == REQUEST_CODE_STORAGE_ACCESS) {
            // Reset on every picker result, so a cancelled pick leaves the field null while any
            // URI saved earlier in AppPreference is kept.
            treeUri = null;
            if (resultCode == RESULT_OK) {

                treeUri = resultData.getData();
                AppPreference.setTREE_URI(SectionedRV.this, treeUri);

                // Only the read and write grant bits are kept from the result flags, and
                // takePersistableUriPermission then keeps that access across restarts.
                final int takeFlags = resultData.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            }
        }
    }

    /**
     * After 2000 ms, opens the success screen with the current fileSizeDeleted text and closes
     * this activity. The Handler was created with the activity, so the runnable runs on the main
     * thread.
     */
    private void gotoSuccessScreenRunnable() {
        Runnable reqrunnable = new Runnable() {
            @Override
            public void run() {
                ActivityStackManager.gotoSuccessScreen(SectionedRV.this, fileSizeDeleted);
                finish();
            }
        };
        handler.postDelayed(reqrunnable, 2000);
    }
}
