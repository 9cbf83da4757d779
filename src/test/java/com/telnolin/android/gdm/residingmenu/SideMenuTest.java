/*
 * Clicks each of the six side-menu rows of a freshly built main screen in turn and checks what it
 * opens. The screens array maps each row position to the fragment class expected in the content
 * frame. A null entry marks row 4, which starts a chooser instead of showing a screen. The camera
 * permission is granted before the activity is built, because row 2 opens the decoder screen.
 */
package com.telnolin.android.gdm.residingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.selnovia.download.R;
import com.selnovia.download.SenderList_fragment;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.Qrcodereader.DecoderActivity_fragment;
import com.telnolin.android.gdm.activities.About_us_fragment;
import com.telnolin.android.gdm.activities.DownloadSettings_fragment;
import com.telnolin.android.gdm.activities.Download_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each side-menu entry opens its screen in the content frame. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Test
    public void eachSideMenuEntryOpensItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestHost.host(RuntimeEnvironment.getApplication());
        MainActivity_Residing_Menu activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        ListView menu = (ListView) activity.findViewById(R.id.side_menu_list);
        // The array index is the row position, so its order must match the menu adapter's order.
        Class<?>[] screens = {Download_fragment.class, SenderList_fragment.class, DecoderActivity_fragment.class,
                DownloadSettings_fragment.class, null, About_us_fragment.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            // Drains the looper so the fragment transaction is committed before the frame is read.
            shadowOf(activity.getMainLooper()).idle();
            if (screens[i] == null) {
                // Row 4 hands its intent to a system chooser, so the recorded start carries
                // ACTION_CHOOSER.
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            } else {
                assertTrue(screens[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
            }
        }
    }
}
