/*
 * Starts TempActivity through its whole Robolectric lifecycle and checks that its layout was set
 * as the content view and that the static ScreenUtil.screenWidth is positive after startup.
 */
package com.android.hiparker.lierda_light;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import com.android.hiparker.lierda_light.utils.ScreenUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TempActivityTest {
    @Test
    public void opensWithItsLayout() {
        TempActivity activity = Robolectric.setupActivity(TempActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
        assertTrue(content.getChildCount() > 0);
        assertTrue(ScreenUtil.screenWidth > 0);
    }
}
