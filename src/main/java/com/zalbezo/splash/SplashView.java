/*
 * Covers the activity's content with a full-size label showing the app's name, then removes that
 * same view after SHOW_MILLIS.
 */
package com.zalbezo.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The splash: the game's name on a solid colour over the whole activity, removed after a short time.
 */
public class SplashView {
    private static final long SHOW_MILLIS = 2000;

    /**
     * The label is added to android.R.id.content, so the content frame must already exist. The
     * removal is posted on the label itself and runs later on the main thread.
     */
    public static void show(Activity activity) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final TextView splash = new TextView(activity);
        splash.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(32);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(0x1a, 0x23, 0x7e));
        content.addView(splash, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splash.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(splash);
            }
        }, SHOW_MILLIS);
    }
}
