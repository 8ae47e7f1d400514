// Stand-in for the old Android support library's FragmentActivity, which is not served. Glide 3.7.0
// loads only when this class exists; nothing in the app extends it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
