package com.mivorio.dev616791.app645351;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager. The screens clear currentView whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View currentView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
