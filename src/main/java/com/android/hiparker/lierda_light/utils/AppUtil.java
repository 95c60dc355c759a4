/*
 * Shows a short toast with the given text in the given context.
 */
package com.android.hiparker.lierda_light.utils;

import android.content.Context;
import android.widget.Toast;

public class AppUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
