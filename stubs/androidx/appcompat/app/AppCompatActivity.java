/*
 * Stand-in for androidx AppCompat, which this project's registries do not serve: the activities'
 * base is a plain android.app.Activity, with no action bar support.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
