/*
 * Converts dp to pixels using the display density, rounding to the nearest pixel by adding 0.5
 * before truncation; for example, 10 dp at density 1.5 gives 15.
 */
package com.galbevio.ykt.util;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(final Context context, final float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
