// Stand-in for the support library's FragmentActivity: only the Activity type that
// GoogleApiClient.Builder.enableAutoManage takes; all behaviour is android.app.Activity's.
package android.support.v4.app;

import android.app.Activity;

/**
 * Unlike the library class, this stub has no support FragmentManager.
 */
public class FragmentActivity extends Activity {
}
