/*
 * Main screen with three pages, home, orders and user, switched by the bottom image buttons or by
 * swiping. The title bar has two buttons. titleBt shows the user's school on the home page and
 * opens a school picker, while titleFrontBt shows a fixed or fragment-supplied title on the other
 * pages. onActivityResult sends result codes from child screens to the home or order fragment so
 * they reload. onKeyUp exits the app only on a second Back press within 900 ms.
 */
package cn.rendador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.rendador.adapter.TomPagerAdapter;
import cn.rendador.domain.User;
import cn.rendador.fragment.HomeFragment;
import cn.rendador.fragment.OrderFragment;
import cn.rendador.fragment.UserFragment;
import cn.rendador.util.ConfigData;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    /**
     * School of the logged-in user, shown on the home title and replaced when the school picker
     * returns.
     */
    public String schoolStr = "";

    private Button titleFrontBt;
    private Button titleBt;
    private ImageButton homeIb;
    private ImageButton orderIb;
    private ImageButton userIb;
    private ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        BmobUpdateAgent.update(this);
        // Requires a logged-in user; LoginActivity opens this screen only with a cached session or
        // after a successful login.
        User user = BmobUser.getCurrentUser(this, User.class);
        this.schoolStr = user.getSchool();
        setContentView(R.layout.activity_main);
        initUI();
    }


    private void initUI() {
        titleBt = (Button) findViewById(R.id.bt_title);
        titleBt.setOnClickListener(listener);
        titleBt.setText(schoolStr);
        titleFrontBt = (Button) findViewById(R.id.bt_title_front);
        homeIb = (ImageButton) findViewById(R.id.ib_home);
        homeIb.setOnClickListener(listener);
        orderIb = (ImageButton) findViewById(R.id.ib_order);
        orderIb.setOnClickListener(listener);
        userIb = (ImageButton) findViewById(R.id.ib_user);
        userIb.setOnClickListener(listener);

        // Fragment order fixes the page indices 0 home, 1 order, 2 user, which the click handler,
        // page listener and onActivityResult all rely on.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new OrderFragment());
        fragments.add(new UserFragment());


        // Tab titles come from the tab_title string array, one per fragment in the same order.
        String[] titles = getResources().getStringArray(R.array.tab_title);
        ArrayList<String> tabTitle = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            tabTitle.add(titles[i]);
        }

        TomPagerAdapter adapter = new TomPagerAdapter(getSupportFragmentManager(), fragments, tabTitle);

        vp = (ViewPager) findViewById(R.id.viewpager);
        // ViewPager raises limits below 1 to 1, so the pages next to the current one are still
        // kept alive.
        vp.setOffscreenPageLimit(0);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(pageListener);
        vp.setPageMargin(40);

    }


    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_title:
                    // The school picker opens only from the home page, with request code 101; its
                    // answer is read back as result code 102.
                    if (vp.getCurrentItem() == 0) {
                        Intent intent = new Intent(MainActivity.this, SchoolActivity.class);
                        startActivityForResult(intent, 101);
                    }
                    break;
                case R.id.ib_home:
                    if (vp.getCurrentItem() != 0) {
                        vp.setCurrentItem(0);
                    }
                    break;
                case R.id.ib_order:
                    if (vp.getCurrentItem() != 1) {
                        vp.setCurrentItem(1);
                    }
                    break;
                case R.id.ib_user:
                    if (vp.getCurrentItem() != 2) {
                        vp.setCurrentItem(2);
                    }
                    break;
                default:
                    break;

            }
        }
    };


    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            switch (i) {
                case 0:
                    setTitle(schoolStr);
                    orderIb.setImageResource(R.drawable.ic_order_gray);
                    userIb.setImageResource(R.drawable.ic_me_gray);
                    homeIb.setImageResource(R.drawable.ic_home_blue);
                    break;
                case 1:
                    // getFragments().get(1) is taken to be the OrderFragment, which relies on the
                    // fragment manager listing fragments in pager order.
                    OrderFragment fragment = (OrderFragment) getSupportFragmentManager().getFragments().get(1);
                    setTitleFront(fragment.title);
                    orderIb.setImageResource(R.drawable.ic_order_blue);
                    userIb.setImageResource(R.drawable.ic_me_gray);
                    homeIb.setImageResource(R.drawable.ic_home_gray);
                    break;
                case 2:
                    setTitleFront("我的地盘");
                    orderIb.setImageResource(R.drawable.ic_order_gray);
                    userIb.setImageResource(R.drawable.ic_me_blue);
                    homeIb.setImageResource(R.drawable.ic_home_gray);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    /**
     * Overload of Activity.setTitle taking a String: shows the school button with the text and
     * hides the plain title.
     */
    public void setTitle(String s) {
        titleBt.setVisibility(View.VISIBLE);
        titleFrontBt.setVisibility(View.GONE);
        titleBt.setText(s);
    }

    public void setTitleFront(String s) {
        titleFrontBt.setText(s);
        titleFrontBt.setVisibility(View.VISIBLE);
        titleBt.setVisibility(View.GONE);
    }


    /**
     * Results are told apart by result code alone, not by request code, so any child screen
     * returning these codes triggers the matching refresh.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 102) {
            // Example: a picker returning school "X" sets schoolStr to "X", reloads the home
            // fragment and relabels the title button.
            schoolStr = data.getStringExtra("school");
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().getFragments().get(0);
            fragment.loadData();
            titleBt.setText(schoolStr);
        }

        if (resultCode == ConfigData.DEL_COLLECTOR_RESPONCE) {
            OrderFragment fragment = (OrderFragment) getSupportFragmentManager().getFragments().get(1);
            fragment.refreshCollectData();
        }

        // Deleting or publishing a listing refreshes the published list and switches the order
        // page title to 我的发布.
        if (resultCode == ConfigData.DEL_PUT_RESPONCE || resultCode == ConfigData.PUT_RESPONCE) {
            OrderFragment fragment = (OrderFragment) getSupportFragmentManager().getFragments().get(1);
            fragment.refreshPutData();
            fragment.title = "我的发布";
            setTitleFront(fragment.title);
        }

    }

    // 按下返回键后执行的动作
    private long firstTime;

    /**
     * Worked example: firstTime starts at 0, so the first Back at t=10000 ms toasts and stores
     * 10000. A second Back at 10500 (500 ms later) exits the process, while one at 11000 (1000 ms
     * later) only toasts again and restarts the window.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 900) {
                Toast.makeText(MainActivity.this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

}
