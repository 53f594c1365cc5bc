/*
 * Shows, updates and removes one centered text label that serves as a page-loading indicator, held
 * in a single static field. showProgressBar adds the label over an activity's content view,
 * setProgressChange sets its text, and hideProgressBar detaches it and clears the field.
 */
package cc.sylerel.framework.utilsweb;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 网页加载进度提示: 在界面中间显示进度文字
 */
public class WebProgressBarUtil {

    private static TextView sProgressView;

    public static void showProgressBar(Activity activity) {
        if (activity == null) {
            return;
        }
        // A label built for a different activity is removed first, so a new label is created in
        // the activity now shown.
        if (sProgressView != null && sProgressView.getContext() != activity) {
            hideProgressBar(activity);
        }
        // If a label already exists for this activity, the call does nothing, and text set by
        // setProgressChange is kept.
        if (sProgressView == null) {
            sProgressView = new TextView(activity);
            sProgressView.setTextColor(Color.WHITE);
            // Semi-transparent black background: alpha 0x99 out of 0xFF, which is about 60
            // percent.
            sProgressView.setBackgroundColor(0x99000000);
            sProgressView.setPadding(30, 20, 30, 20);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(sProgressView, params);
        }
    }

    public static void setProgressChange(String progress) {
        // Text updates are dropped before showProgressBar runs and after hideProgressBar runs.
        if (sProgressView != null) {
            sProgressView.setText(progress);
        }
    }

    public static void hideProgressBar(Activity activity) {
        if (sProgressView != null) {
            ViewGroup parent = (ViewGroup) sProgressView.getParent();
            if (parent != null) {
                parent.removeView(sProgressView);
            }
            // The field is cleared even when the label had no parent, so the next show builds a
            // fresh label.
            sProgressView = null;
        }
    }
}
