/*
 * Shows one goods item in two tabs, details and transaction. Depending on how the screen was
 * opened, the viewer can collect the item, share a screenshot of it, edit it or delete it. The
 * launching Intent supplies objectId and an isSelf mode, and isSelf decides which toolbar items
 * and whether the floating edit button appear. Menu handlers read the goods field and the current
 * user. Backend changes go through Bmob, and a successful delete sets a result code and finishes
 * so the caller can refresh its list.
 */
package cn.rendador.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.rendador.domain.Goods;
import cn.rendador.domain.User;
import cn.rendador.fragment.GoodsFragment;
import cn.rendador.fragment.TransactionFragment;
import cn.rendador.implement.GoodsFragImpl;
import cn.rendador.indicator.IndicatorFragmentActivity;
import cn.rendador.util.ConfigData;
import cn.rendador.util.ScreenShot;
import cn.rendador.util.ShareAll;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DeleteFileListener;

import java.util.Arrays;
import java.util.List;

/**
 * 展示商品详情的Activity
 *
 * @see IndicatorFragmentActivity
 */

public class GoodsActivity extends IndicatorFragmentActivity implements GoodsFragImpl {

    /**
     * Tab ids handed to the indicator base; FRAGMENT_GOODS is also returned from supplyTabs as the
     * tab shown first.
     */
    public final int FRAGMENT_GOODS = 0;
    public final int FRAGMENT_TRAN = 1;

    /**
     * Viewing mode read from the "isSelf" extra: 0 when absent, otherwise compared with
     * ConfigData.isRevise (own listing) or ConfigData.isCollect (collected item). It drives menu
     * visibility, the edit button and which delete dialog runs.
     */
    public int isSelf;

    /**
     * Item shown here; the collect, delete and edit actions dereference it directly, so it has to
     * be set before the user can reach them.
     */
    public Goods goods;

    //当前登录用户的信息
    private User user;

    public String objectId = null;

    private String schoolStr = null;

    private FloatingActionButton reviseFab;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 设置主view，这个在父类的onCreate方法中获取用来填充
        setMainViewResId(R.layout.activity_goods);

        super.onCreate(savedInstanceState);

        // Cached logged-in user, used to tell the owner apart from other viewers and as the id
        // added to or removed from the collector list.
        user = BmobUser.getCurrentUser(this, User.class);
        Intent intent = getIntent();
        objectId = intent.getStringExtra("objectId");
        // A missing extra yields 0, the browse mode.
        isSelf = intent.getIntExtra("isSelf", 0);

        // Views are looked up only after super.onCreate has inflated the main layout.
        initUI();
        initListener();
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // Tab order here is the pager order: details first, then transaction.
        tabs.add(new TabInfo(FRAGMENT_GOODS, "详情", GoodsFragment.class));
        tabs.add(new TabInfo(FRAGMENT_TRAN, "交易", TransactionFragment.class));
        return FRAGMENT_GOODS;
    }

    private void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        reviseFab = (FloatingActionButton) findViewById(R.id.fab_revise);

        // The floating edit button keeps its layout visibility unless the item is the user's own
        // listing.
        if (isSelf == ConfigData.isRevise) {
            reviseFab.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        // The toolbar becomes the action bar before its listeners are set, so onCreateOptionsMenu
        // fills it with menu_goods.
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);        // 设置菜单选项点击监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Toolbar菜单子选项点击的监听器
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_revise:
                    reviseGoods();
                    break;
                case R.id.action_edit:
                    // Collecting is refused for the owner: the goods owner's objectId is compared
                    // with the current user's.
                    if (!goods.getUser().getObjectId().equals(user.getObjectId())) {
                        // A fresh Goods holding only the objectId carries just the collector
                        // change; addUnique adds the user's id to the collector array only when it
                        // is absent, so collecting twice leaves one entry.
                        Goods goods1 = new Goods();
                        goods1.setObjectId(goods.getObjectId());
                        goods1.addUnique("collector", user.getObjectId());
                        goods1.update(GoodsActivity.this, new UpdateListener() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getApplication(), "收藏成功哦", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Toast.makeText(getApplication(), s, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Toast.makeText(getApplication(), "不能收藏自己的发布商品", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.action_share:
                    // The screenshot is taken before the share call runs.
                    ScreenShot.screenShot(GoodsActivity.this);
                    ShareAll.sharePicture(GoodsActivity.this);
                    break;
                case R.id.action_del:
                    // Delete means uncollect for a collected item and remove the listing for the
                    // user's own item; in browse mode (0) the item is hidden and this branch does
                    // nothing.
                    if (isSelf == ConfigData.isCollect) {
                        delCollectDlg();
                    } else if (isSelf == ConfigData.isRevise) {
                        delPutDlg();
                    }
                    break;
            }
            return true;
        }
    };

    private void delCollectDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);        // 删除确认对话框
        // The confirm label sits on the negative button and the cancel label on the positive one,
        // so the delete runs from the negative slot.
        builder.setTitle("温馨提示").setMessage("确认删除收藏的商品").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCollect();
                dialog.dismiss();
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void delPutDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);        // 删除确认对话框
        builder.setTitle("温馨提示").setMessage("确认删除发布的商品").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delPut();
                dialog.dismiss();
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void deleteCollect() {

        Goods goods1 = new Goods();
        goods1.setObjectId(goods.getObjectId());
        // removeAll drops every occurrence of the user's id from the collector array; the goods
        // record itself stays.
        goods1.removeAll("collector", Arrays.asList(user.getObjectId()));
        goods1.update(this, new UpdateListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(GoodsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The result code lets the caller refresh its collected list; the Intent carries
                // no data.
                setResult(ConfigData.DEL_COLLECTOR_RESPONCE, intent);
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(GoodsActivity.this, i + s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletion runs as a chain: record, full image, thumbnail, then result 109 and finish. A
     * failure stops the chain at that step and shows its error.
     */
    private void delPut() {
        Goods goods1 = new Goods();
        goods1.setObjectId(goods.getObjectId());
        goods1.delete(this, new DeleteListener() {
            @Override
            public void onSuccess() {
                delPutImg();
            }

            @Override
            public void onFailure(int i, String s) {
                // At this point nothing has been removed and the screen stays open.
                Toast.makeText(GoodsActivity.this, "删除失败哦" + s, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void delPutImg() {
        BmobProFile.getInstance(this).deleteFile(goods.getImgName(), new DeleteFileListener() {
            @Override
            public void onSuccess() {

                delPutSmallImg();
            }

            @Override
            public void onError(int i, String s) {
                // Here the record is already deleted while both image files remain, and the screen
                // stays open.
                Toast.makeText(GoodsActivity.this, "删除失败哦" + s, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void delPutSmallImg() {
        BmobProFile.getInstance(this).deleteFile(goods.getSmallImgName(), new DeleteFileListener() {
            @Override
            public void onError(int i, String s) {
                // Here the record and the full image are gone while the thumbnail remains.
                Toast.makeText(GoodsActivity.this, "删除失败" + s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                Toast.makeText(GoodsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(ConfigData.DEL_PUT_RESPONCE, intent);
                finish();
            }
        });
    }

    private void reviseGoods() {
        Intent intent = new Intent(GoodsActivity.this, DealGoodsActivity.class);
        intent.putExtra("mark", ConfigData.isRevise);
        // The item reaches DealGoodsActivity through the static ConfigData.reviseGoods field, not
        // through the Intent; "mark" carries the isRevise mode.
        ConfigData.reviseGoods = goods;
        startActivityForResult(intent, 0);
        // This screen closes as soon as the editor is launched.
        finish();
    }

    /**
     * Same action as the revise menu item, with the View parameter that android:onClick bindings
     * require.
     */
    public void onReviseClick(View view) {
        reviseGoods();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单布局资源
        getMenuInflater().inflate(R.menu.menu_goods, menu);
        // Mode 0 hides action_revise and action_del; isRevise hides action_edit (collect);
        // isCollect hides action_edit and action_revise; any other value hides nothing.
        if (isSelf == 0) {
            menu.findItem(R.id.action_revise).setVisible(false);
            menu.findItem(R.id.action_del).setVisible(false);
        } else if (isSelf == ConfigData.isRevise) {
            menu.findItem(R.id.action_edit).setVisible(false);
        } else if (isSelf == ConfigData.isCollect) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_revise).setVisible(false);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
        }

        // Every item is reported as handled here; the toolbar actions run through onMenuItemClick.
        return true;
    }

    @Override
    public void prepareData() {
        // The fragment found under R.id.pager is cast to TransactionFragment, so this works only
        // while that fragment is the one registered there.
        TransactionFragment fr = (TransactionFragment) getSupportFragmentManager().findFragmentById(R.id.pager);
        fr.prepareData();
    }
}
