/*
 * Group label that draws its member count flush with its right edge, over the normal text drawing.
 */
package com.android.hiparker.lierda_light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 小组控件（item_group的根）：名称旁边显示组内灯的个数
 */
public class ColorTextView extends TextView {
    private int mNumber;

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextNumber(int number) {
        mNumber = number;
        // The count is drawn in onDraw, so the view must redraw to show a new value; until it is
        // set, "0" is drawn.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画在右边的padding里（单行文字居中时画布带着scrollX），setText不会改变它
        String number = String.valueOf(mNumber);
        // The right edge of the number lines up with the view's right edge; adding scrollX cancels
        // the canvas translation.
        float x = getScrollX() + getWidth() - getPaint().measureText(number);
        canvas.drawText(number, x, getBaseline(), getPaint());
    }
}
