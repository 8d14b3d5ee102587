package com.galbevio.ykt.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.galbevio.ykt.BootstrapApplication;

public class ViewUtils {

    private static final ViewUtils INSTANCE = new ViewUtils();

    public static ViewUtils getInstance() {
        return INSTANCE;
    }

    public static void setGone(final View view, final boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setInvisible(final View view, final boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Sets the text; in an EditText the cursor goes to its end.
     */
    public static void setText(final TextView textView, final String text) {
        textView.setText(text);
        if (textView instanceof EditText) {
            ((EditText) textView).setSelection(textView.length());
        }
    }

    public static void showViewWithFade(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        view.startAnimation(fadeIn);
    }

    /**
     * A station marker: a disc of the given colour with a white centre. Ordinary stations use the
     * small size; false gives the larger marker of the station the user cares about.
     */
    public Bitmap drawDoubleCircle(final int color, final boolean small) {
        final int size = DensityUtils.dp2px(BootstrapApplication.getInstance(), small ? 12 : 20);
        final float radius = size / 2f;
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius * 0.55f, paint);
        return bitmap;
    }
}
