/*
 * Tests of the goods lists: the home tab's list filtered by school and category and paged by ten,
 * and the order tab's switch between my posts and my collections. books builds the expected titles
 * newest first, scrollToEndAndPullUp asks for the next page, pullDown reloads from the top, and
 * collect adds a user to a goods record's collector array. The paging test runs its steps in
 * sequence on one list, so each expected list depends on the posts and the pulls made before it.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.rendador.activity.GoodsActivity;
import cn.rendador.activity.MainActivity;
import cn.rendador.activity.R;
import cn.rendador.domain.Goods;
import cn.rendador.domain.User;

/** Jobs 7 and 8: browsing the goods on the home tab, my posts and my collections on the order tab. */
public class ListsTest extends AppTestCase {

    /**
     * Counts down from from to to, both included: books(12, 3) gives 书12 to 书3, ten titles; from
     * below to gives an empty list.
     */
    private static List<String> books(int from, int to) {
        List<String> titles = new ArrayList<>();
        for (int i = from; i >= to; i--) {
            titles.add("书" + i);
        }
        return titles;
    }

    private void scrollToEndAndPullUp(View page, int swipeId, int listId) {
        ListView list = (ListView) page.findViewById(listId);
        // The list is moved to its last item first, and later(50) comes before the upward drag
        // from 300 to 50 on the swipe view; the list is read only after later(1100).
        list.setSelection(list.getCount() - 1);
        later(50);
        drag(page.findViewById(swipeId), 300, 50);
        later(1100);
    }

    /** A pull down far enough starts the spinner; the spinner's animation, which ends in a call to the
     *  refresh listener, needs a draw pass that Robolectric does not make, so the call is made here. */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        drag(swipe, 50, 600);
        assertTrue(swipe.isRefreshing());
        // Reads the private mListener field of the support SwipeRefreshLayout; if that field is
        // absent, getDeclaredField throws NoSuchFieldException and the test fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh the spinner must have stopped, so the reload has finished before the
        // list is read.
        later(1100);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void homeListsTheChosenCategoryAtTheTitleSchoolNewestFirst() {
        User me = signIn("tom@school.edu", "汤姆");
        post(me, "书1", "图书教材", SCHOOL);
        post(me, "书2", "图书教材", SCHOOL);
        post(me, "别校的书", "图书教材", "北京大学");
        Goods lamp = post(me, "台灯", "生活用品", SCHOOL);
        MainActivity main = start(MainActivity.class, null);
        ListView goods = (ListView) page(main, 0).findViewById(R.id.lv_goods);
        // Only the two books at SCHOOL in the first category show, newest first; the other
        // school's book and the lamp are left out.
        assertEquals(books(2, 1), titles(goods));

        // Tapping item 2 of lv_home switches the goods list to the lamp's category.
        tapItem((ListView) page(main, 0).findViewById(R.id.lv_home), 2);
        assertEquals(Arrays.asList("台灯"), titles(goods));

        tapItem(goods, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(lamp.getObjectId(), details.getStringExtra("objectId"));
        // Items on the home list always open the details with isSelf 0, even for the signed-in
        // user's own goods.
        assertEquals(0, details.getIntExtra("isSelf", -1));
    }

    @Test
    public void homePagesByTenAndSkipsWhatWasPostedSinceTheFirstCount() throws Exception {
        User me = signIn("tom@school.edu", "汤姆");
        for (int i = 1; i <= 12; i++) {
            post(me, "书" + i, "图书教材", SCHOOL);
        }
        MainActivity main = start(MainActivity.class, null);
        View home = page(main, 0);
        ListView goods = (ListView) home.findViewById(R.id.lv_goods);
        // Of 12 posts the first page holds the newest ten, 书12 to 书3.
        assertEquals(books(12, 3), titles(goods));

        // 书13 and another school's book are posted after the first page; the next page must still
        // bring 书2 and 书1, not shift by the new post.
        Goods latest = post(me, "书13", "图书教材", SCHOOL);
        post(me, "别校的书", "图书教材", "北京大学");
        scrollToEndAndPullUp(home, R.id.home_swipe, R.id.lv_goods);
        assertEquals(books(12, 1), titles(goods));

        goods.setSelection(0);
        later(50);
        pullDown((SwipeRefreshLayout) home.findViewById(R.id.home_swipe));
        // A pull down reloads from the top, so the first page becomes 书13 to 书4.
        assertEquals(books(13, 4), titles(goods));

        Goods sold = new Goods();
        // The state field is set by reflection on an otherwise empty Goods that is then saved onto
        // 书13's record.
        Field state = Goods.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(sold, "已售");
        update(sold, latest.getObjectId());
        scrollToEndAndPullUp(home, R.id.home_swipe, R.id.lv_goods);
        // The next page brings 书3 to 书1 while 书13, already on the list, stays.
        assertEquals(books(13, 1), titles(goods));
    }

    private void collect(Goods goods, User collector) {
        Goods change = new Goods();
        change.setObjectId(goods.getObjectId());
        // addUnique adds the id to the collector array only if it is not there yet.
        change.addUnique("collector", collector.getObjectId());
        update(change, goods.getObjectId());
    }

    @Test
    public void orderTabSwitchesBetweenMyPostsAndMyCollections() {
        Goods hers = post(register("amy@school.edu", "艾米"), "她的书", "图书教材", SCHOOL);
        User me = signIn("tom@school.edu", "汤姆");
        Goods mine = post(me, "我的台灯", "生活用品", SCHOOL);
        collect(hers, me);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.ib_order);
        View order = page(main, 1);
        ListView list = (ListView) order.findViewById(R.id.lv_order);
        // The order tab opens on my posts, so only my lamp shows, not Amy's collected book.
        assertEquals(Arrays.asList("我的台灯"), titles(list));

        order.findViewById(R.id.fab).performClick();
        // The fab opens a menu whose star item, once tapped, switches to collections and is then
        // hidden.
        assertEquals(View.VISIBLE, order.findViewById(R.id.fab_star).getVisibility());
        order.findViewById(R.id.fab_star).performClick();
        idle();
        assertEquals("我的收藏", text(main.getWindow().getDecorView(), R.id.bt_title_front));
        assertEquals(View.GONE, order.findViewById(R.id.fab_star).getVisibility());
        assertEquals(Arrays.asList("她的书"), titles(list));
        tapItem(list, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(hers.getObjectId(), details.getStringExtra("objectId"));
        // Items on the collections list open the details with isSelf 2, while my posts below open
        // them with isSelf 1.
        assertEquals(2, details.getIntExtra("isSelf", -1));

        order.findViewById(R.id.fab).performClick();
        order.findViewById(R.id.fab_find).performClick();
        idle();
        assertEquals("我的发布", text(main.getWindow().getDecorView(), R.id.bt_title_front));
        tapItem(list, 0);
        details = shadowOf(main).getNextStartedActivity();
        assertEquals(mine.getObjectId(), details.getStringExtra("objectId"));
        assertEquals(1, details.getIntExtra("isSelf", -1));
    }

    @Test
    public void orderTabReloadsOnResultsAndPagesByTen() {
        Goods hers = post(register("amy@school.edu", "艾米"), "她的书", "图书教材", SCHOOL);
        User me = signIn("tom@school.edu", "汤姆");
        collect(hers, me);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.ib_order);
        View order = page(main, 1);
        ListView list = (ListView) order.findViewById(R.id.lv_order);
        order.findViewById(R.id.fab).performClick();
        order.findViewById(R.id.fab_star).performClick();
        idle();
        assertEquals(Arrays.asList("她的书"), titles(list));

        for (int i = 1; i <= 11; i++) {
            post(me, "书" + i, "图书教材", SCHOOL);
        }
        // Result 110 switches the tab back to my posts and reloads it; of 11 posts the first page
        // holds 10 and a pull up brings the 11th.
        shadowOf(main).callOnActivityResult(0, 110, null);
        idle();
        assertEquals("我的发布", text(main.getWindow().getDecorView(), R.id.bt_title_front));
        assertEquals(10, titles(list).size());
        scrollToEndAndPullUp(order, R.id.order_swipe, R.id.lv_order);
        assertEquals(11, titles(list).size());

        // Result 107 switches back to the collections list.
        shadowOf(main).callOnActivityResult(0, 107, null);
        idle();
        assertEquals(Arrays.asList("她的书"), titles(list));
    }
}
