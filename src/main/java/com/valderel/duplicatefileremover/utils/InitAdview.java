/*
 * Builds a banner ad request as soon as the object is created and loads it into the view with id
 * adView. The activity's layout must already be set, or findViewById finds no view. Two test
 * device ids are read from string resources.
 */
package com.valderel.duplicatefileremover.utils;

import android.app.Activity;

import com.valderel.duplicatefileremover.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class InitAdview {

    //initilize adview for admob
    public  InitAdview(Activity context){
        AdView mAdView = context.findViewById(R.id.adView);
        // init of adview
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(context.getResources().getString(R.string.deviceTestIdAbd))
                .addTestDevice(context.getResources().getString(R.string.deviceTestIdAnwar)).build();
        mAdView.loadAd(adRequest);
    }
}
