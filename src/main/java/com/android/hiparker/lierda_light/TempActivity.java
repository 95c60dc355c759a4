/*
 * Activity that calls ScreenUtil.GetInfo with itself, then shows the activity_temp layout as its
 * content view.
 */
package com.android.hiparker.lierda_light;

import android.os.Bundle;

import com.android.hiparker.lierda_light.base.BaseActivity;
import com.android.hiparker.lierda_light.utils.ScreenUtil;

public class TempActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.GetInfo(this);


        setContentView(R.layout.activity_temp);

    }
}
