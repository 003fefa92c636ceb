/*
 * Hosts a two-tab editor for a goods listing (a detail tab and a transaction tab) and runs the
 * photo flow for its picture. The "mark" intent extra chooses between publishing a new listing and
 * revising ConfigData.reviseGoods, whose price is reshaped for editing before the tabs use it.
 * chooseDialog starts either the camera or the gallery; both results go to a crop request, and the
 * cropped bitmap is shown in the detail fragment and saved to a file whose path getPicturePath
 * returns. checkGoods and getGoods delegate to the detail fragment, read as the first fragment in
 * the support fragment manager.
 */
package cn.rendador.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import cn.bmob.v3.BmobUser;
import cn.rendador.domain.Goods;
import cn.rendador.domain.User;
import cn.rendador.fragment.DealGoodsFragment;
import cn.rendador.fragment.DealTranFragment;
import cn.rendador.indicator.IndicatorFragmentActivity;
import cn.rendador.util.BitmapToFile;
import cn.rendador.util.ConfigData;
import cn.rendador.util.ScreenShot;
import cn.rendador.util.ShareAll;

import java.io.File;
import java.util.List;

/**
 * 功能：  1. 商品详情基本信息的查看和编辑。
 * 2. 商品图片的拍照或选取图片。
 * 3. 获取编辑界面的商品信息。
 */
public class DealGoodsActivity extends IndicatorFragmentActivity {

    /**
     * Set only in revise mode by getReviseData; for a new listing it stays null.
     */
    public Goods goods;                  //编辑的商品
    /**
     * Stays false if the mark extra matches neither ConfigData.isRevise nor ConfigData.isUpload.
     */
    public boolean isupLoadOrRevise;    //true表示上架，false修改
    private Toolbar toolbar;

    /**
     * Filled only when a result arrives with result code 102 and then forwarded to the transaction
     * fragment.
     */
    private String schoolStr = null;

    /**
     * 标记码：
     * FRAGMENT_GOODS: 商品基本详情的标记
     * FRAGMENT_TRAN: 交易方式的标记
     */
    public final int FRAGMENT_GOODS = 0;
    /**
     * Used as the tab ids passed to TabInfo in supplyTabs; supplyTabs returns FRAGMENT_GOODS to
     * the base class.
     */
    public final int FRAGMENT_TRAN = 1;
    private Bitmap photo;
    private String priceDefault = "私聊";    //商品价格默认显示
    /**
     * 拍照变量：
     * tempFile: 照片临时文件
     * picturePath: 裁剪后图片的保存路径
     * picture: 转换已变成图片
     */
    private File tempFile;
    /**
     * Stays null until a crop result has been saved, so getPicturePath returns null if no picture
     * was chosen.
     */
    private String picturePath = null;
    private File picture = null;
    /**
     * 常数区：
     * PHOTO_REQUEST_TAKEPHOTO :拍照请求
     * PHOTO_REQUEST_GALLERY： 相册请求
     * PHOTO_REQUEST_CUT： 剪切请求
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    /**
     * Each of the three request codes selects one branch of onActivityResult, so they must stay
     * distinct.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the layout id is already set when the base class's
        // onCreate runs.
        setMainViewResId(R.layout.activity_deal_goods);
        super.onCreate(savedInstanceState);
        // A fixed cache path reused by every camera request; deleting a leftover goods.jpg keeps
        // an earlier session's image from being taken for the new shot.
        tempFile = new File(getExternalCacheDir() + "/goods.jpg");
        if (tempFile.exists())
            tempFile.delete();
        // Runs before initUI so goods and isupLoadOrRevise are settled before the rest of setup.
        getReviseData();
        initUI();
        initListener();
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_GOODS, "详情", DealGoodsFragment.class));
        tabs.add(new TabInfo(FRAGMENT_TRAN, "交易", DealTranFragment.class));
        return FRAGMENT_GOODS;
    }

    private void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    private void getReviseData() {
        // With no extra the default is ConfigData.isUpload, so a plain start is treated as a new
        // listing.
        int mark = getIntent().getIntExtra("mark", ConfigData.isUpload);
        if (mark == ConfigData.isRevise) {  //修改商品信息
            isupLoadOrRevise = false;
            goods = ConfigData.reviseGoods;
            String price = goods.getPrice();
            // goods is the same object as ConfigData.reviseGoods, so this price change is visible
            // there too. The "私聊" placeholder becomes null so the field starts empty; otherwise
            // the one-character unit "元" is cut off, e.g. "10元" shows as "10".
            if (price.equals(priceDefault))
                goods.setPrice(null);
            else {
                price = price.substring(0, price.length() - 1);
                goods.setPrice(price);
            }
        } else if (mark == ConfigData.isUpload) {
            isupLoadOrRevise = true;  //新发布的商品
        }
    }

    /**
     * Installing the toolbar as the action bar lets onCreateOptionsMenu inflate into it; item taps
     * are routed to onMenuItemClick.
     */
    private void initListener() {
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * EXTRA_OUTPUT makes the camera write the image to tempFile, which is why onActivityResult
     * crops the URI of tempFile rather than reading the returned Intent.
     */
    public void takePhoto() {
        Intent takePhotoIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("camerasensortype", 2);
        takePhotoIntent.putExtra("autofocus", true);
        takePhotoIntent.putExtra("fullScreen", false);
        takePhotoIntent.putExtra("showActionIcons", false);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(takePhotoIntent,
                PHOTO_REQUEST_TAKEPHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result is used only on RESULT_OK, while the gallery and crop results are used
        // whenever data is non-null; for example, a cancelled gallery pick returns null data and
        // nothing happens.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO://拍照返回
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(Uri.fromFile(tempFile));
                }
                break;
            case PHOTO_REQUEST_GALLERY://图库返回
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    setPicToView(data);//设置图片
                }
                break;
            default:
                break;
        }
        // Checked after the switch and regardless of requestCode, so any returning activity that
        // sets result code 102 delivers a "school" extra to the transaction fragment found by the
        // pager id.
        if (resultCode == 102) {      //返回选择的交易地点
            schoolStr = data.getStringExtra("school");
            DealTranFragment fragment = (DealTranFragment)getSupportFragmentManager().findFragmentById(R.id.pager);
            fragment.setSchoolStr(schoolStr);
        }
    }

    /**
     * Asks for a 5:3 crop box scaled to 240x144 (240/144 = 5/3). Because return-data is true, the
     * bitmap comes back in the result extras under "data", which setPicToView reads.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 5);  // 裁剪框比例
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 240); // 输出图片大小
        intent.putExtra("outputY", 144);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * A pick from the external images collection; its result URI goes through the same crop step
     * as a camera shot.
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Shows the cropped bitmap in the detail fragment, then saves it in the external cache under
     * the current user's objectId. For example, objectId "abc" gives <cache>/abc.jpg, so each new
     * crop overwrites that user's previous file.
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            photo = bundle.getParcelable("data");
            DealGoodsFragment dealGoodsFragment = (DealGoodsFragment) getSupportFragmentManager().getFragments().get(0);
            dealGoodsFragment.setImg(photo);
            User user = BmobUser.getCurrentUser(this, User.class);
            picturePath = getExternalCacheDir() + "/" + user.getObjectId() + ".jpg";
            picture = BitmapToFile.saveBitmapFile(photo, picturePath);
        }
    }

    /**
     * The custom layout is set on the dialog's window after show(), replacing the dialog's default
     * content. Each option starts its photo flow and then dismisses the dialog.
     */
    public void chooseDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_choosepic);
        window.findViewById(R.id.dialog01_take_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                        dlg.dismiss();
                    }
                });
        window.findViewById(R.id.dialog01_pic).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickPhoto();
                        dlg.dismiss();
                    }
                });
    }

    /**
     * Only the detail fragment validates here; the transaction tab is not consulted.
     */
    public boolean checkGoods() {     //获取转让基本信息，并检验输入的有效性
        DealGoodsFragment dealGoodsFragment = (DealGoodsFragment) getSupportFragmentManager().getFragments().get(0);
        return dealGoodsFragment.checkGoods();
    }

    public Goods getGoods() {         //最后获取转让信息
        DealGoodsFragment dealGoodsFragment = (DealGoodsFragment) getSupportFragmentManager().getFragments().get(0);
        return dealGoodsFragment.getGoods();
    }

    public String getPicturePath() {
        return picturePath;
    }

    /**
     * Hides the edit, revise and delete items, so only the other items of menu_goods stay visible
     * in this editor.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_goods, menu);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_revise).setVisible(false);
        menu.findItem(R.id.action_del).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        return true;
    }

    /**
     * Share runs ScreenShot.screenShot before ShareAll.sharePicture. The edit case does nothing,
     * and its item is hidden in onCreateOptionsMenu anyway.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    ScreenShot.screenShot(DealGoodsActivity.this);
                    ShareAll.sharePicture(DealGoodsActivity.this);
                    break;
                case R.id.action_edit:
                    break;
                default:
                    break;
            }
            return true;
        }
    };
}
