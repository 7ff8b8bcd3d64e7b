// Stand-in for the design library's Snackbar, used by Helper.showToastLong: make(view, text, ms)
// finds the nearest CoordinatorLayout at or above the view (the app passes the screen's own), and
// show() adds a TextView with the text at the bottom of it. One shows at a time: show() removes the
// one showing before. The TextView is removed after `duration` milliseconds (a duration <= 0 keeps
// it until dismissed) or by dismiss(). show() and dismiss() act at once on the main thread, and are
// posted to it from other threads.
package android.support.design.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {

    private final ViewGroup parent;
    private final TextView textView;
    private final int duration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable hide = this::removeView;
    private static Snackbar showing;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        textView = new TextView(parent.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xE0323232);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        View v = view;
        while (v != null) {
            if (v instanceof CoordinatorLayout) {
                return new Snackbar((ViewGroup) v, text, duration);
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        // When it finds no CoordinatorLayout, the library falls back to the window's content
        // FrameLayout and throws only when it finds no parent at all; this stub always throws
        // here.
        throw new IllegalArgumentException("No CoordinatorLayout at or above the given view.");
    }

    public void show() {
        onMain(() -> {
            if (showing != null && showing != this) {
                showing.removeView();
            }
            showing = this;
            if (textView.getParent() == null) {
                parent.addView(textView);
            }
            mainHandler.removeCallbacks(hide);
            // The library's LENGTH_SHORT (-1) and LENGTH_LONG (0) time out there, but both are <=
            // 0, so in this stub they stay until dismissed.
            if (duration > 0) {
                mainHandler.postDelayed(hide, duration);
            }
        });
    }

    public void dismiss() {
        onMain(this::removeView);
    }

    private void removeView() {
        if (showing == this) {
            showing = null;
        }
        mainHandler.removeCallbacks(hide);
        if (textView.getParent() == parent) {
            parent.removeView(textView);
        }
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
