/*
 * Static helpers that move the user elsewhere: to the success screen with the deleted size as an
 * extra, or to a web or store page through an ACTION_VIEW intent. If no app can handle a view
 * intent, the exception is only printed and the user stays where they are.
 */
package com.valderel.duplicatefileremover.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valderel.duplicatefileremover.R;
import com.valderel.duplicatefileremover.activities.SuccessScreen;

public class ActivityStackManager {

    //redirect to result screen
    public static void gotoSuccessScreen(Context ctx, String fileSize_deleted ) {
        Toast.makeText(ctx, "Deleted Successfully", Toast.LENGTH_SHORT).show();

        // ctx must be an Activity, because the transition override after this start casts it. The
        // size string travels under the extra key fileSizeDeleted.
        ctx.startActivity(new Intent(ctx, SuccessScreen.class).putExtra("fileSizeDeleted",fileSize_deleted ));
        ((Activity) ctx).overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }

    //open privacy policy
    public static void gotoPrivacyPolicy(Context mContext){
        Uri address = Uri.parse("http://policy.example/privacy-policy.html");

        Intent open_privacy_policy = new Intent(Intent.ACTION_VIEW, address);

        try {
            mContext.startActivity(open_privacy_policy);
        } catch (ActivityNotFoundException  e) {
            e.printStackTrace();
        }
    }

    //Rate us google app market
    public static void rateUs(Context context){
        // Uses the running app's own package name, so the store page shown is this app's.
        Uri address = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());

        Intent openLinkInMarket = new Intent(Intent.ACTION_VIEW, address);

        try {
            context.startActivity(openLinkInMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    //redirect user to ad url
    public static void gotoMyAd(Context mContext,String packages){
        // packages becomes the id parameter of the store details page.
        Uri address = Uri.parse("https://play.google.com/store/apps/details?id="+packages);

        Intent launchAd = new Intent(Intent.ACTION_VIEW, address);

        try {
            mContext.startActivity(launchAd);
        } catch (ActivityNotFoundException  e) {
            e.printStackTrace();
        }
    }
}
