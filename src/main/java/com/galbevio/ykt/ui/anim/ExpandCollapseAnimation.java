/*
 * Animates a view's bottom margin inside a LinearLayout so the view appears to grow or shrink. The
 * constructor measures the view's natural height once, and applyTransformation then steps the
 * margin on each frame.
 */
package com.galbevio.ykt.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in a LinearLayout open (type 0) or shut (type 1) by moving its bottom margin
 * between minus its height and 0. A shut view ends GONE.
 */
public class ExpandCollapseAnimation extends Animation {

    private static final int EXPAND = 0;

    private final View target;
    private final LinearLayout.LayoutParams layoutParams;
    private final int type;
    private final int height;

    public ExpandCollapseAnimation(View target, int type) {
        this.target = target;
        this.type = type;
        layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        // A view that has never been measured, such as one that has been GONE since inflation, is
        // measured unconstrained so that height reflects its content.
        if (target.getMeasuredHeight() == 0) {
            target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        height = target.getMeasuredHeight();
        if (type == EXPAND) {
            // When expanding, the margin is set to minus the height before the view becomes
            // visible, so the first frame shows none of it instead of flashing fully open.
            layoutParams.bottomMargin = -height;
            target.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1f) {
            // With height 200 at time 0.25, expanding gives shown 50 and margin -150, while
            // collapsing gives shown 150 and margin -50.
            int shown = (int) (height * (type == EXPAND ? interpolatedTime : 1f - interpolatedTime));
            layoutParams.bottomMargin = shown - height;
        } else {
            // The last frame sets exact end values rather than relying on the truncated
            // interpolation.
            layoutParams.bottomMargin = type == EXPAND ? 0 : -height;
            target.setVisibility(type == EXPAND ? View.VISIBLE : View.GONE);
        }
        // The margin change only takes effect after a new layout pass.
        target.requestLayout();
    }
}
