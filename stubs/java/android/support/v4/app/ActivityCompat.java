// Stand-in for the support library's ActivityCompat: the permission check the app calls, handed on
// to Context.checkSelfPermission (API 23+, always present here).
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
