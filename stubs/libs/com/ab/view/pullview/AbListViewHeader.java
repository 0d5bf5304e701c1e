// Stand-in for AndBase's AbListViewHeader: the header bar of AbPullToRefreshView ("正在刷新...").
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewHeader extends AbBar {
    AbListViewHeader(Context context) {
        super(context);
    }

    public void setHeaderProgressBarDrawable(Drawable drawable) {
        progress.setIndeterminateDrawable(drawable);
    }
}
