/*
 * SwipeRefreshLayout that sets its refresh indicator to two colour resources, whether it is built
 * from code or from layout XML.
 */
package com.brilalor.gameguide.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.brilalor.gameguide.R;

public class GameGuideSwipeRefreshLayout extends SwipeRefreshLayout {

    public GameGuideSwipeRefreshLayout(Context context) {
        // Passes null attributes so the colour setup in the two-argument constructor runs here
        // too.
        this(context, null);
    }

    public GameGuideSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = getResources();
        setColorSchemeColors(
                res.getColor(R.color.config_swipe_layout_color1),
                res.getColor(R.color.config_swipe_layout_color2)
        );
    }
}
