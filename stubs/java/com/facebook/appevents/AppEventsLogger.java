// Stand-in for the Facebook SDK's AppEventsLogger: app-event reporting is a service the app only
// reports to, so activateApp sends nothing and only logs.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp");
    }
}
