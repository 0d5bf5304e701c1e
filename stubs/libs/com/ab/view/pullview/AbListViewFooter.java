// Stand-in for AndBase's AbListViewFooter: the footer bar of AbPullToRefreshView ("正在加载...").
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewFooter extends AbBar {
    AbListViewFooter(Context context) {
        super(context);
    }

    public void setFooterProgressBarDrawable(Drawable drawable) {
        progress.setIndeterminateDrawable(drawable);
    }
}
