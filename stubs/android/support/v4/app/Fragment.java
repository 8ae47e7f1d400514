// Stand-in for the old Android support library's Fragment, which is not served. Glide 3.7.0 loads
// only when this class exists; the app has no such fragments.
package android.support.v4.app;

public class Fragment {
}
