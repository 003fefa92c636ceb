/*
 * Tabbed school picker built on IndicatorFragmentActivity, with two tabs supplied by supplyTabs.
 * The public setSchoolStr stores the chosen name and shows it as the toolbar title. The confirm
 * action returns that name to the caller under the extra "school" with result code 102, or shows a
 * snackbar if nothing is chosen yet. Confirm is handled with the same logic in both the toolbar
 * menu listener and onOptionsItemSelected.
 */
package cn.rendador.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.rendador.fragment.CollegeFragment;
import cn.rendador.fragment.UniversityFragment;
import cn.rendador.indicator.IndicatorFragmentActivity;

import java.util.List;

public class SchoolActivity extends IndicatorFragmentActivity {
    /**
     * Tab ids handed to TabInfo, and they match each tab's position in the list.
     */
    public final int FRAGMENT_UNIVERSITY = 0;
    public final int FRAGMENT_COLLEGE = 1;

    private Toolbar toolbar;
    private LinearLayout linear;
    /**
     * Stays null until setSchoolStr is called, and confirm uses that null to detect that no school
     * has been chosen.
     */
    private String schoolStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the layout id is already in place when the parent's
        // onCreate runs.
        setMainViewResId(R.layout.activity_school);
        super.onCreate(savedInstanceState);
        initUI();
        initListener();
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_UNIVERSITY, "本科", UniversityFragment.class));
        tabs.add(new TabInfo(FRAGMENT_COLLEGE, "专科", CollegeFragment.class));
        // Returns FRAGMENT_UNIVERSITY, 0, which is also the id and list position of the first tab
        // added.
        return FRAGMENT_UNIVERSITY;
    }

    private void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        linear = (LinearLayout) findViewById(R.id.linear);
    }

    private void initListener() {
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolActivity.this.finish();
            }
        });
    }

    //赋值学校名称，并显示在标题栏
    public void setSchoolStr(String schoolStr) {
        this.schoolStr = schoolStr;
        toolbar.setTitle(this.schoolStr);
    }


    /**
     * Returns true for every item, including ones other than confirm, so each click counts as
     * handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_sure:
                    if (schoolStr == null)
                        Snackbar.make(linear.getRootView(), "请选择学校", Snackbar.LENGTH_SHORT).show();
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("school", schoolStr);
                        // Result code 102 and the extra key "school" are what a caller must match
                        // to read the chosen name.
                        setResult(102, intent);
                        SchoolActivity.this.finish();
                    }
                    break;
                default:
                    break;
            }


            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_school, menu);
        return true;
    }

    /**
     * Same confirm logic as the toolbar listener. It returns true for any item, so no item reaches
     * the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_sure:
                if (schoolStr == null)
                    Snackbar.make(linear.getRootView(), "请选择学校", Snackbar.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent();
                    intent.putExtra("school", schoolStr);
                    setResult(102, intent);
                    SchoolActivity.this.finish();
                }
                break;
        }
        return true;
    }

}
