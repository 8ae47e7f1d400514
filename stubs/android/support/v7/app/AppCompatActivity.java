// Stand-in for the old Android support library's AppCompatActivity, which is not served: the
// framework's Activity does all its work here.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
