// Stand-in for the support library's AppCompatActivity: the app's base Activity type. The app uses
// no AppCompat-only API, so everything (including the generic findViewById) is Activity's.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
