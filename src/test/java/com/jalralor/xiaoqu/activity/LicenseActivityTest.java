/*
 * Opens the license screen and checks its action bar title and that its text is loaded from the
 * bundled license.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void showsBundledLicenseUnderItsTitle() throws Exception {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.TextView);
        // The text fills in later, so this polls up to 100 times, 20 ms apart, idling the main
        // looper each time: at most about two seconds before asserting.
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("用户协议", activity.getSupportActionBar().getTitle().toString());
        assertTrue(text.getText().toString().startsWith("# 邻里助手用户协议\n"));
    }
}
