package com.android.hiparker.lierda_light.base;

import android.app.Activity;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends Activity {
}
