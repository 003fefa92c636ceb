/*
 * Tests of the main screen: the school shown in the title, switching among its three tabs, picking
 * another school, the first back press, and the update check run at start. icon reads the resource
 * id a tab button's drawable was built from, so the tab colours are checked by resource id. The
 * update test installs a static listener on BmobUpdateAgent and removes it in finally, so it does
 * not stay set for later tests.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;
import cn.rendador.activity.MainActivity;
import cn.rendador.activity.R;
import cn.rendador.activity.SchoolActivity;

/** Jobs 6 and 22: the main screen, and the update check it runs. */
public class MainTest extends AppTestCase {

    private static int icon(MainActivity main, int id) {
        // getCreatedFromResId gives the drawable resource the image was made from, so the test
        // compares ids, not pixels.
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainShowsTheSchoolAndSwitchesPagesInAnyOrder() {
        signIn("tom@school.edu", "汤姆");
        MainActivity main = start(MainActivity.class, null);
        View window = main.getWindow().getDecorView();
        assertEquals(SCHOOL, text(window, R.id.bt_title));

        // Tabs are tapped user, order, home, so each switch is checked from a different earlier
        // tab; each changes the front title and turns the tapped icon blue and the others gray.
        click(main, R.id.ib_user);
        assertEquals("我的地盘", text(window, R.id.bt_title_front));
        assertEquals(R.drawable.ic_me_blue, icon(main, R.id.ib_user));
        assertEquals(R.drawable.ic_home_gray, icon(main, R.id.ib_home));

        click(main, R.id.ib_order);
        assertEquals("我的发布", text(window, R.id.bt_title_front));
        assertEquals(R.drawable.ic_order_blue, icon(main, R.id.ib_order));
        assertEquals(R.drawable.ic_me_gray, icon(main, R.id.ib_user));

        click(main, R.id.ib_home);
        // On the home tab the school title shows and the front title is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_title).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bt_title_front).getVisibility());
        assertEquals(R.drawable.ic_home_blue, icon(main, R.id.ib_home));
    }

    @Test
    public void titleOnTheHomeTabPicksASchoolAndReloadsHome() {
        post(register("amy@school.edu", "艾米"), "高数教材", "图书教材", "北京大学");
        signIn("tom@school.edu", "汤姆");
        MainActivity main = start(MainActivity.class, null);
        ListView goods = (ListView) page(main, 0).findViewById(R.id.lv_goods);
        // Amy's book is at another school, so the home list starts empty.
        assertEquals(Collections.emptyList(), titles(goods));

        click(main, R.id.bt_title);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(SchoolActivity.class.getName(), picker.getComponent().getClassName());
        // Result 102 with a school extra sets the title to that school and reloads the home list
        // for it.
        shadowOf(main).receiveResult(picker, 102, new Intent().putExtra("school", "北京大学"));
        idle();
        assertEquals("北京大学", text(main.getWindow().getDecorView(), R.id.bt_title));
        assertEquals(Arrays.asList("高数教材"), titles(goods));
    }

    @Test
    public void theFirstBackOnlyWarns() {
        signIn("tom@school.edu", "汤姆");
        MainActivity main = start(MainActivity.class, null);
        // onKeyUp returns true for the first back press, which only shows the warning toast and
        // leaves the screen open.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theUpdateCheckFindsNoNewerVersionAndMainOpens() {
        // A one-element array lets the anonymous listener store the status; -1 stays if the
        // listener is never called.
        final int[] status = {-1};
        BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                status[0] = updateStatus;
            }
        });
        try {
            signIn("tom@school.edu", "汤姆");
            MainActivity main = start(MainActivity.class, null);
            assertEquals(BmobUpdateAgent.NO_UPDATE, status[0]);
            assertFalse(main.isFinishing());
        } finally {
            // The listener is set through a static method, so it is cleared even when an assertion
            // fails.
            BmobUpdateAgent.setUpdateListener(null);
        }
    }
}
