// Stand-in for the support library's LocalBroadcastManager: an in-process broadcast bus. One
// manager per application; a receiver may be registered with several filters; sendBroadcast (from
// any thread) delivers the Intent on the main thread to every receiver, once, that has a filter
// matching it and is still registered at delivery time.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocalBroadcastManager {

    private static final String TAG = "LocalBroadcastManager";
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The library keeps its first instance for good. Here a different application context
        // replaces the instance and drops every registration.
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            registrations.removeIf(r -> r.receiver == receiver);
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        final Set<BroadcastReceiver> targets = new LinkedHashSet<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                // With resolve set to false, only the Intent's own type is matched. The library
                // first resolves the MIME type of a content URI through the ContentResolver.
                if (r.filter.match(appContext.getContentResolver(), intent, false, TAG) >= 0) {
                    targets.add(r.receiver);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(() -> {
            for (BroadcastReceiver receiver : targets) {
                if (isRegistered(receiver)) {
                    receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }

    private boolean isRegistered(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.receiver == receiver) {
                    return true;
                }
            }
            return false;
        }
    }
}
