// Stand-in for the old Android support library's ActivityCompat, which is not served: it hands on
// to the framework's Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
