/*
 * Grid that shows an ordered list of LightTemp. Every change rebuilds all child views from the
 * list. addLight and deleteLight report onValueChange, while setLights does not. The listener must
 * be set before any add, delete or item click, because it is called without a null check.
 */
package com.android.hiparker.lierda_light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.android.hiparker.lierda_light.R;
import com.android.hiparker.lierda_light.dao.LightTemp;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示组内的灯泡
 */
public class LightGroupView extends GridLayout {
    public interface LightGroupViewListener {
        public void onItemClick(int position, LightTemp lightTemp);

        public void onValueChange();
    }

    private List<LightTemp> mLights = new ArrayList<LightTemp>();
    private LightGroupViewListener mListener;

    public LightGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(LightGroupViewListener l) {
        mListener = l;
    }

    /**
     * 显示一个已保存的组，不算作修改
     */
    public void setLights(List<LightTemp> lights) {
        mLights.clear();
        mLights.addAll(lights);
        refreshView();
    }

    public void addLight(LightTemp lightTemp) {
        mLights.add(lightTemp);
        refreshView();
        mListener.onValueChange();
    }

    public void deleteLight(LightTemp lightTemp) {
        // LightTemp does not override equals, so only the same instance is removed; another object
        // with the same address matches nothing.
        mLights.remove(lightTemp);
        refreshView();
        mListener.onValueChange();
    }

    private void refreshView() {
        removeAllViews();
        for (int i = 0; i < mLights.size(); i++) {
            // Each click reports the position the item had at this rebuild; every add or delete
            // rebuilds the views, so positions stay current.
            final int position = i;
            final LightTemp lightTemp = mLights.get(i);
            // With a null root the root view of item_light is returned, and it must be a
            // LightTextView for this cast.
            LightTextView view = (LightTextView) inflate(getContext(), R.layout.item_light, null);
            view.setText(lightTemp.getName());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position, lightTemp);
                }
            });
            addView(view);
        }
    }
}
