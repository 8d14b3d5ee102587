/*
 * A custom view that draws a white rounded card with a drop shadow, two half-circle notches cut
 * into its left and right edges, and a dashed line running between the notches. Attributes are
 * read once in init, which also builds the paints. onMeasure fixes the height to dashTop plus
 * dashBottom. onSizeChanged sizes the card rectangle. onDraw clips the notches out first and then
 * paints the card and the dashes.
 */
package com.galbevio.ykt.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.galbevio.ykt.R;
import com.galbevio.ykt.util.DensityUtils;

public class QrCodeView extends View {
    private int width;
    private Context mContext;

    private float mDashWidth;       //虚线长度
    private float mDashHeight;      //虚线高度
    private float mDashGap;         //虚线间距
    private float mCircularRadius;  //半圆形的半径
    private float mRectRadius;      //圆角半径

    private int mDashTop;           //虚线距上边的距离
    private int mDashBottom;        //虚线距下边的距离

    private int mDashColor;         //虚线的颜色

    private Paint mDashPaint;
    private Paint mRectPaint;

    private Path mLeftPath;
    private Path mRightPath;

    private RectF mRectF;


    public QrCodeView(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public QrCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.QrCodeView);
        // Each fallback default is a dp value converted to pixels through dp2px.
        mCircularRadius = typedArray.getDimension(R.styleable.QrCodeView_circularRadius, DensityUtils.dp2px(mContext, 6));
        mDashGap = typedArray.getDimension(R.styleable.QrCodeView_dashGap, DensityUtils.dp2px(mContext, 10));
        mDashWidth = typedArray.getDimension(R.styleable.QrCodeView_dashWidth, DensityUtils.dp2px(mContext, 10));
        mDashHeight = typedArray.getDimension(R.styleable.QrCodeView_dashHeight, DensityUtils.dp2px(mContext, 2));

        // The sum of dashTop and dashBottom becomes the view height, and dashTop alone is the y of
        // both notch centres and of the dashed line.
        mDashTop = typedArray.getDimensionPixelOffset(R.styleable.QrCodeView_dashTop, DensityUtils.dp2px(mContext, 0));
        mDashBottom = typedArray.getDimensionPixelOffset(R.styleable.QrCodeView_dashBottom, DensityUtils.dp2px(mContext, 0));

        mDashColor = typedArray.getColor(R.styleable.QrCodeView_dashColor, Color.parseColor("#F2F2F2"));
        mRectRadius = typedArray.getDimensionPixelOffset(R.styleable.QrCodeView_rectRadius, DensityUtils.dp2px(mContext, 3));

        // Every attribute must be read before this recycle, since the array cannot be used
        // afterwards.
        typedArray.recycle();
        initPaint();

        mLeftPath = new Path();
        mRightPath = new Path();
    }

    private void initPaint() {
//        虚线画笔
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashPaint.setDither(true);
        mDashPaint.setColor(mDashColor);
        mDashPaint.setStyle(Paint.Style.FILL);
        // Dashes are drawn with drawLine, so the stroke width, not the fill style, sets their
        // thickness.
        mDashPaint.setStrokeWidth(mDashHeight);

//        矩形画笔
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setDither(true);
        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStyle(Paint.Style.FILL);
        // This shadow has a blur radius of 15 px and is offset 5 px right and 5 px down.
        mRectPaint.setShadowLayer(15, 5, 5, Color.parseColor("#50000000"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the spec whatever its mode, and the requested height is ignored
        // entirely.
        setMeasuredDimension(sizeWidth, mDashTop + mDashBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        // The rectangle is trimmed 5 px on the right and bottom, matching the shadow offset so the
        // shadow stays inside the view.
        mRectF = new RectF(0, 0, width - 5, mDashTop + mDashBottom - 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //        左边圆形
        mLeftPath.addCircle(0, mDashTop, mCircularRadius, Path.Direction.CW);
        // DIFFERENCE removes the circle from the clip, so everything drawn afterwards leaves a
        // half-circle bite centred on the left edge.
        canvas.clipPath(mLeftPath, Region.Op.DIFFERENCE);
//        右边圆形
        mRightPath.addCircle(width, mDashTop, mCircularRadius, Path.Direction.CW);
        canvas.clipPath(mRightPath, Region.Op.DIFFERENCE);
//        圆角矩形
        canvas.drawRoundRect(mRectF, mRectRadius, mRectRadius, mRectPaint);

        float dashAll = mDashGap + mDashWidth;
//        计算虚线个数
        int count = (int) Math.floor((width - 2 * mCircularRadius) / dashAll);
        for (int i = 0; i < count; i++) {
            // Each dash starts at radius + i * (gap + dash), so the first begins where the left
            // notch ends. In the example the last dash ends at 6 + 13 * 20 + 10 = 276.
            canvas.drawLine(
                    i * dashAll + mCircularRadius,
                    mDashTop,
                    i * dashAll + mCircularRadius + mDashWidth,
                    mDashTop,
                    mDashPaint);
        }
    }


}
