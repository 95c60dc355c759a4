/*
 * TextView type used as the root of item_light; it has only the constructor taking XML attributes,
 * which is the one layout inflation calls.
 */
package com.android.hiparker.lierda_light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 灯泡控件（item_light的根）
 */
public class LightTextView extends TextView {

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
