/*
 * Stand-in for the OPPO ad SDK (com.heytap.msp.mobad.api), which no registry serves: only the
 * members that the SDK calls, answering on the main looper.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * What every stand-in ad shows: a dark panel with the ad's text, whose click is the ad's click,
 * and one button (close, or skip on a splash). Tests find them by their tags.
 */
final class StubAdView {
    static final String TAG_AD = "oppo_stub_ad";
    static final String TAG_CLOSE = "oppo_stub_close";
    static final String TAG_SKIP = "oppo_stub_skip";
    static final int ERROR_NO_POS_ID = 10001;
    static final String MSG_NO_POS_ID = "posId is empty";

    static FrameLayout create(Context context, String text, String buttonText, String buttonTag,
                              View.OnClickListener onClick, View.OnClickListener onButton) {
        FrameLayout panel = new FrameLayout(context);
        panel.setTag(TAG_AD);
        panel.setBackgroundColor(0xFF263238);
        panel.setOnClickListener(onClick);
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setPadding(32, 96, 32, 96);
        panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button button = new Button(context);
        button.setText(buttonText);
        button.setTag(buttonTag);
        button.setOnClickListener(onButton);
        panel.addView(button, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return panel;
    }

    static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
