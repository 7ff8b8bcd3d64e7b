// Stand-in for the support library's ContextCompat: getColor handed on to Context.getColor
// (API 23+, always present here).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
