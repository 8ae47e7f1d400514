package com.valderel.duplicatefileremover.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Two stores are used: a named preferences file for the tree URI and the default preferences for
 * the rate-us flag.
 */
public class AppPreference {
    //save key of external storage
    public static void setTREE_URI(Context mContext, Uri tree_uri) {
        SharedPreferences prefs = mContext.getSharedPreferences(Constants.TreeURI_PREf, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // String.valueOf turns a null tree_uri into the text "null", so a null URI reads back as
        // "null", not "".
        ed.putString(Constants.TreeURI, String.valueOf(tree_uri));
        ed.apply();
    }

    //get access key of external storage
    public static String getTREE_URI(Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences(Constants.TreeURI_PREf, Context.MODE_PRIVATE);
        // Returns "" when nothing was ever saved, and callers must treat that as no access
        // granted.
        return prefs.getString(Constants.TreeURI,"");
    }

    //check if rate us layout can be shown or not
    public static boolean isShowRateUsLayout(Context mContext){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( mContext );
        // Defaults to true, so the layout keeps showing until saveNeverShowRateUsLayout has run
        // once.
        return sp.getBoolean( "isShowRateUsLayout", true );
    }

    //save preference not to show rate us again
    public static void saveNeverShowRateUsLayout(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( mContext );
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean( "isShowRateUsLayout", false );
        ed.apply();
    }


}
