/*
 * Puts a line of text along the bottom of an activity's content view and takes it away after a
 * delay. The Builder collects the message, color resource, duration and click listener. show
 * builds a white-text TextView, adds it to android.R.id.content with bottom gravity, and posts the
 * new instance's hider on its main-looper handler. hide detaches the view from whatever parent it
 * has, and clear cancels the pending hider, so the bar then stays until hide is called.
 */
package com.taltanix.daijia.consumer.xmdishiclient.snackbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A message bar at the bottom of the activity's screen that goes by itself after its duration. */
public class SnackBar {

    public enum Style {
        DEFAULT
    }

    public interface OnMessageClickListener {
        void onMessageClick(Parcelable token);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView view;
    /**
     * Kept in a field so that clear can cancel exactly this posted Runnable through
     * removeCallbacks.
     */
    private final Runnable hider = new Runnable() {
        public void run() {
            hide();
        }
    };

    private SnackBar(TextView view) {
        this.view = view;
    }

    public void clear() {
        handler.removeCallbacks(hider);
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) view.getParent();
        // The parent is null once the bar is detached, so a second hide, or one after the timer
        // has fired, does nothing.
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public static class Builder {

        private final Activity activity;
        private OnMessageClickListener listener;
        private String message;
        private int backgroundColorId;
        /**
         * Milliseconds held in a short, so at most 32767; if withDuration is never called it is 0,
         * and the bar goes as soon as the main looper next runs.
         */
        private short duration;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withOnClickListener(OnMessageClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withStyle(Style style) {
            return this;
        }

        public Builder withBackgroundColorId(int backgroundColorId) {
            this.backgroundColorId = backgroundColorId;
            return this;
        }

        public Builder withDuration(short duration) {
            this.duration = duration;
            return this;
        }

        public SnackBar show() {
            TextView view = new TextView(activity);
            view.setText(message);
            view.setTextColor(Color.WHITE);
            // Needs withBackgroundColorId first, because getColor resolves the stored id as a
            // color resource.
            view.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorId));
            view.setPadding(32, 32, 32, 32);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        // The token passed to the listener is always null.
                        listener.onMessageClick(null);
                    }
                }
            });
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            SnackBar snackBar = new SnackBar(view);
            snackBar.handler.postDelayed(snackBar.hider, duration);
            return snackBar;
        }
    }
}
