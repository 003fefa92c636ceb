/*
 * Checks the school picker opened from the registration form. Both tab pages list their schools in
 * a fixed order, and tapping a row on the 专科 tab puts its name in the toolbar title. The sure menu
 * item then hands that name back to the form's school field. Confirming with nothing picked shows
 * a snackbar and keeps the picker open.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.rendador.activity.R;
import cn.rendador.activity.RegisterActivity;
import cn.rendador.activity.SchoolActivity;

/** Job 4: pick a school. */
public class SchoolTest extends AppTestCase {

    /**
     * Each row view is built straight from the adapter with no recycled view, so all rows are read
     * whether or not the list has shown them.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.item_college));
        }
        return names;
    }

    @Test
    public void tabsListSchoolsByStyleAndSureReturnsTheTappedOne() {
        RegisterActivity form = start(RegisterActivity.class, null);
        click(form, R.id.tv_school);
        // peek leaves the Intent queued for follow on the next line, and the same Intent later
        // tells receiveResult which request the answer belongs to.
        Intent opened = shadowOf(form).peekNextStartedActivity();
        SchoolActivity screen = follow(form, SchoolActivity.class);
        ListView university = (ListView) page(screen, 0).findViewById(R.id.lv_university);
        ListView college = (ListView) page(screen, 1).findViewById(R.id.lv_college);
        assertEquals(Arrays.asList("清华大学", "北京大学", "浙江大学", "复旦大学", "上海交通大学", "南京大学",
                "中山大学", "武汉大学"), names(university));
        assertEquals(Arrays.asList("深圳职业技术学院", "顺德职业技术学院", "无锡职业技术学院", "浙江机电职业技术学院",
                "广州番禺职业技术学院", "武汉职业技术学院"), names(college));

        clickText(screen, "专科");
        // Position 3 of the college list is 浙江机电职业技术学院, as the list checked above shows.
        tapItem(college, 3);
        assertEquals("浙江机电职业技术学院", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        menu(screen, R.id.action_sure);
        // The picker's result code and Intent are passed back to the form by hand, as the answer
        // to the request that opened the picker.
        shadowOf(form).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("浙江机电职业技术学院", text(form.getWindow().getDecorView(), R.id.tv_school));
    }

    @Test
    public void sureWithNoSchoolPickedIsRefused() {
        SchoolActivity screen = start(SchoolActivity.class, null);
        menu(screen, R.id.action_sure);
        assertEquals("请选择学校", snackbar(screen));
        assertFalse(screen.isFinishing());
    }
}
