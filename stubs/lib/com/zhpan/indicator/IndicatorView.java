/*
 * Stands in for com.zhpan.indicator.IndicatorView (not served by the registry), with the members
 * the app uses: one dot per page of a ViewPager2, the current page's dot drawn solid white, the
 * others faded. Dots follow the layout direction, so page 0 is on the right in RTL.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float sliderWidth;
    private float sliderHeight;
    private int pageCount;
    private int currentPage;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderWidth = sliderHeight = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setSliderWidth(float sliderWidth) {
        this.sliderWidth = sliderWidth;
        requestLayout();
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
        requestLayout();
    }

    public void setupWithViewPager(ViewPager2 viewPager) {
        pageCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getItemCount();
        currentPage = viewPager.getCurrentItem();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        requestLayout();
    }

    // The dots are sliderWidth wide with a gap of one sliderWidth between them.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(Math.max(0, 2 * pageCount - 1) * sliderWidth);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) Math.ceil(sliderHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - Math.max(0, 2 * pageCount - 1) * sliderWidth) / 2;
        float top = (getHeight() - sliderHeight) / 2;
        for (int i = 0; i < pageCount; i++) {
            int slot = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? pageCount - 1 - i : i;
            float left = start + 2 * slot * sliderWidth;
            paint.setColor(i == currentPage ? Color.WHITE : 0x80FFFFFF);
            canvas.drawOval(left, top, left + sliderWidth, top + sliderHeight, paint);
        }
    }
}
