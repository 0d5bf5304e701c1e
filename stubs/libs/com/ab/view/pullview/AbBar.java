// Part of the AndBase stand-in: the bar shown above (header) or below (footer) the content of an
// AbPullToRefreshView while a refresh/load runs: a small progress bar and a short text; gone otherwise.
package com.ab.view.pullview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class AbBar extends LinearLayout {
    final ProgressBar progress;
    private final TextView text;

    AbBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        addView(progress, new LayoutParams(4 * pad, 4 * pad));
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        addView(text);
        setVisibility(GONE);
    }

    void show(String message) {
        text.setText(message);
        setVisibility(VISIBLE);
    }

    void hide() {
        setVisibility(GONE);
    }
}
