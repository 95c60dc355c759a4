/*
 * Joins the pieces with glue; "," and {"A", "B"} give "A,B", the form in which Groups stores its
 * addresses.
 */
package com.android.hiparker.lierda_light.utils;

import android.text.TextUtils;

public class StringUtil {

    /**
     * 用glue连接pieces，没有pieces时返回""
     */
    public static String strImplode(String glue, String[] pieces) {
        return TextUtils.join(glue, pieces);
    }
}
