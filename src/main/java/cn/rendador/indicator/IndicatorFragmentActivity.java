/*
 * Base activity for a tabbed screen. A subclass sets its layout id first. onCreate then inflates
 * that layout, asks the subclass for its tabs, and wires a ViewPager and a row of text tabs to
 * that list. Tapping a tab moves the pager, and every page change recolours the tab texts. The tab
 * list, the text views and the pager pages therefore share one index order.
 */
package cn.rendador.indicator;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rendador.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签栏的Activity基类：子类提供布局和标签，这里把各标签的Fragment放进ViewPager（R.id.pager），
 * 并在R.id.tab_bar中为每个标签加一个可点击的名称。
 */
public abstract class IndicatorFragmentActivity extends AppCompatActivity {

    /**
     * Opaque ARGB colour for the selected tab. Unselected tabs are grey.
     */
    private static final int COLOR_SELECTED = 0xFF3F51B5;
    private static final int COLOR_NORMAL = Color.GRAY;

    /**
     * Stays 0 until setMainViewResId runs, and it has to be set before onCreate reads it.
     */
    private int mainViewResId;
    private final List<TabInfo> tabs = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mainViewResId);

        // The tabs are filled in before the adapter is built, because the adapter reads them for
        // its count and its fragments.
        int firstId = supplyTabs(tabs);

        pager = (ViewPager) findViewById(R.id.pager);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);

        // FragmentPagerAdapter按标签顺序创建Fragment，子类依赖这个顺序查找Fragment
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is a new instance of the tab's class, made with its no-argument
                // constructor. A class that is not a Fragment fails here.
                return Fragment.instantiate(IndicatorFragmentActivity.this,
                        tabs.get(position).fragmentClass.getName());
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        // 所有标签的Fragment都保持创建状态
        pager.setOffscreenPageLimit(tabs.size());

        // 10dp converted to pixels, for example 30 px on a screen with density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        for (int i = 0; i < tabs.size(); i++) {
            // A final copy of the loop index, so the click listener can capture it.
            final int index = i;
            TextView tv = new TextView(this);
            tv.setText(tabs.get(i).name);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(0, padding, 0, padding);
            // A width of 0 with weight 1 gives every tab an equal share of the bar's width.
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabBar.addView(tv);
            tabViews.add(tv);
        }

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });

        // Falls back to the first tab when no tab carries firstId. Example: with ids 1, 2 and 3
        // and firstId 2, index 1 is chosen.
        int current = 0;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id == firstId) {
                current = i;
                break;
            }
        }
        // Jumps without animation. markTab is called directly because onPageSelected does not fire
        // when the pager is already on that page, as with index 0.
        pager.setCurrentItem(current, false);
        markTab(current);
    }

    /**
     * 必须在super.onCreate之前调用
     */
    protected void setMainViewResId(int resId) {
        mainViewResId = resId;
    }

    /**
     * 子类添加标签，返回最先显示的标签id
     */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    // 当前标签文字高亮
    private void markTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * 一个标签：id、名称和对应的Fragment类
     */
    public static class TabInfo {
        private final int id;
        private final String name;
        /**
         * A raw Class, so nothing at compile time ensures it is a Fragment subclass.
         */
        private final Class fragmentClass;

        public TabInfo(int id, String name, Class fragmentClass) {
            this.id = id;
            this.name = name;
            this.fragmentClass = fragmentClass;
        }
    }
}
