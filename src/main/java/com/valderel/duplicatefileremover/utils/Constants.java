package com.valderel.duplicatefileremover.utils;

/**
 * These keys are shared with AppPreference. Renaming one leaves values that were already saved
 * unreachable.
 */
public final class Constants {

    //set constants for key access of external storage
    public static final String TreeURI_PREf = "TreeURI_PREf";
    public static final String TreeURI = "TreeURI";

}
