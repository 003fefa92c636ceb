/*
 * Sends a push broadcast carrying JSON text, lets queued work run with idle(), then checks the
 * toast and the notification posted under id 21321. It opens TipsActivity from the Intent saved in
 * that notification's content intent and taps the toolbar's navigation button. It then expects the
 * notification to be cancelled and the screen to be finishing.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.push.PushConstants;
import cn.rendador.activity.R;
import cn.rendador.activity.TipsActivity;

/** Job 21: a push message. */
public class PushTest extends AppTestCase {

    @Test
    public void pushNotifiesAndItsTipsScreenShowsTheMessageAndClearsIt() {
        // Only the alert field of the JSON text is expected to reach the user: after a fixed
        // prefix in the toast, and as the notification text.
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE)
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"alert\":\"明天停水\"}"));
        idle();
        assertEquals("客户端收到推送内容：明天停水", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(21321);
        assertEquals("校易区", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天停水", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        TipsActivity tips = start(TipsActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("明天停水", text(tips.getWindow().getDecorView(), R.id.tv_tips));
        Toolbar bar = (Toolbar) tips.findViewById(R.id.toolbar);
        // The navigation button is looked up by type, not by id, so every ImageButton child of the
        // toolbar gets clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertNull(shadowOf(manager).getNotification(21321));
        assertTrue(tips.isFinishing());
    }
}
