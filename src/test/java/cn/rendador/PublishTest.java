/*
 * Tests of publishing new goods and revising one's own through the publish screen. change writes
 * the enter and saleNum fields of a user record, tapEdit opens the order tab's + menu and its edit
 * item, and pickPicture walks the gallery and crop steps with prepared results. Media stands in
 * for the device media provider, which the camera path queries. The validation test calls put
 * again after each fix and expects the next message in turn, so the checks run in a fixed order
 * and stop at the first missing field.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.rendador.activity.DealGoodsActivity;
import cn.rendador.activity.GoodsActivity;
import cn.rendador.activity.MainActivity;
import cn.rendador.activity.R;
import cn.rendador.domain.Goods;
import cn.rendador.domain.User;

/** Jobs 12 and 13: publish goods, revise own goods. */
public class PublishTest extends AppTestCase {

    private void change(User user, Boolean enter, Integer saleNum) {
        User change = new User();
        change.setEnter(enter);
        // Each caller passes null for the field it leaves alone.
        change.setSaleNum(saleNum);
        update(change, user.getObjectId());
    }

    /** The order tab's + menu, then its edit fab. */
    private static MainActivity tapEdit(MainActivity main) {
        page(main, 1).findViewById(R.id.fab).performClick();
        page(main, 1).findViewById(R.id.fab_edit).performClick();
        idle();
        return main;
    }

    private MainActivity orderTab() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.ib_order);
        return main;
    }

    /** The device's media provider, which Robolectric lacks: Android asks it for the content uri
     *  that it hands the camera in place of the app's file:// output. */
    public static class Media extends ContentProvider {
        /**
         * Every call returns the same content uri under EXTRA_STREAM, whatever method and argument
         * are asked for.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        /**
         * onCreate returns true so the provider starts; the other methods return null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Gallery, then crop, as the picture button leads. */
    private void pickPicture(DealGoodsActivity deal) throws Exception {
        click(deal, R.id.bt_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog01_pic).performClick();
        Intent pick = shadowOf(deal).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery pick is answered with the test picture's file uri, which makes the screen
        // start the crop.
        shadowOf(deal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Intent crop = shadowOf(deal).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers with a blank 240 by 144 ARGB_8888 bitmap in the data extra.
        shadowOf(deal).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(240, 144, Bitmap.Config.ARGB_8888)));
    }

    private String put(DealGoodsActivity deal) {
        click(deal, R.id.bt_put_goods);
        return snackbar(deal);
    }

    @Test
    public void verifiedUserPublishesGoodsThatHomeAndPostsList() throws Exception {
        User me = signIn("tom@school.edu", "汤姆");
        MainActivity main = tapEdit(orderTab());
        // The first edit tap, with the email not yet verified, shows a dialog whose positive
        // button requests the verification mail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(snackbar(main).startsWith("请求验证邮件成功"));
        assertTrue(user(me.getObjectId()).getEmailVerified());

        // The started intent is only peeked, so follow can still open it; it is kept to send
        // result 110 back to main later.
        Intent dealIntent = shadowOf(tapEdit(main)).peekNextStartedActivity();
        DealGoodsActivity deal = follow(main, DealGoodsActivity.class);
        View details = page(deal, 0);
        View trade = page(deal, 1);
        pickPicture(deal);
        type(details, R.id.edit_title, "线性代数");
        type(details, R.id.edit_text, "附笔记");
        // The category spinner starts on 图书教材 and the trade page's school button starts on SCHOOL.
        assertEquals("图书教材", ((Spinner) details.findViewById(R.id.sp)).getSelectedItem());
        assertEquals(SCHOOL, text(trade, R.id.bt_school));
        type(trade, R.id.edit_address, "图书馆");
        type(trade, R.id.edit_price, "25");
        type(trade, R.id.edit_qq, "12345");
        assertEquals("发布成功", put(deal));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Publishing ends with a snackbar, then a dialog whose positive button finishes the screen
        // with result 110.
        assertEquals(110, shadowOf(deal).getResultCode());
        assertTrue(deal.isFinishing());

        BmobQuery<Goods> stored = new BmobQuery<>();
        stored.addWhereEqualTo("title", "线性代数");
        // The price typed as 25 is stored as 25元, and a new goods is stored with state 活跃.
        stored.addWhereEqualTo("price", "25元");
        stored.addWhereEqualTo("school", SCHOOL);
        stored.addWhereEqualTo("state", "活跃");
        stored.addWhereEqualTo("user", me);
        assertEquals(1, count(stored, Goods.class));
        // A newly started main lists the goods at once, while the first main's posts list stays
        // empty until result 110 reaches it.
        MainActivity home = start(MainActivity.class, null);
        assertEquals(Arrays.asList("线性代数"), titles((ListView) page(home, 0).findViewById(R.id.lv_goods)));

        ListView posts = (ListView) page(main, 1).findViewById(R.id.lv_order);
        assertEquals(Collections.emptyList(), titles(posts));
        shadowOf(main).receiveResult(dealIntent, 110, null);
        idle();
        assertEquals(Arrays.asList("线性代数"), titles(posts));
    }

    @Test
    public void aBannedUserIsRefused() {
        change(signIn("tom@school.edu", "汤姆"), false, null);
        MainActivity main = tapEdit(orderTab());
        assertEquals("你已经被管理员禁止发布,请到意见提出申请恢复", snackbar(main));
        // A banned user gets only the snackbar: no screen starts and no dialog shows.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void missingPartsAreRefusedInOrderAndTheQuotaIsKept() throws Exception {
        User me = signIn("tom@school.edu", "汤姆");
        change(me, null, 1);
        DealGoodsActivity deal = start(DealGoodsActivity.class, null);
        View details = page(deal, 0);
        View trade = page(deal, 1);
        assertEquals("标题不能为空", put(deal));
        type(details, R.id.edit_title, "线性代数");
        assertEquals("请上传图片", put(deal));
        // The media provider is registered before the camera option is chosen, since that path
        // asks it for the output uri.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        click(deal, R.id.bt_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog01_take_photo).performClick();
        Intent camera = shadowOf(deal).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera starts nothing further, so no crop follows.
        shadowOf(deal).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(deal).getNextStartedActivity());
        pickPicture(deal);
        assertEquals("简介不能为空", put(deal));
        type(details, R.id.edit_text, "附笔记");
        assertEquals("请填写交易地址", put(deal));
        type(trade, R.id.edit_address, "图书馆");
        assertEquals("请填写联系方式", put(deal));

        // The extra post() record for this user makes the last put fail with the quota message.
        post(me, "高等数学", "图书教材", SCHOOL);
        type(trade, R.id.edit_phone, "13900139000");
        assertEquals("超出可发布次数20次，无法发布", put(deal));
        // Only post()'s record exists, so the refused publish stored nothing.
        assertEquals(1, count(new BmobQuery<Goods>(), Goods.class));
    }

    @Test
    public void ownerRevisesGoodsFromTheDetails() throws Exception {
        User me = signIn("tom@school.edu", "汤姆");
        Goods goods = post(me, "高等数学", "图书教材", SCHOOL);
        Goods image = new Goods();
        // The image is set as a BmobFile over the test picture's file uri, saved onto the record
        // before the details open.
        image.setImg(new BmobFile("book.jpg", Uri.fromFile(picture()).toString()));
        update(image, goods.getObjectId());
        GoodsActivity details = start(GoodsActivity.class,
                new Intent().putExtra("objectId", goods.getObjectId()).putExtra("isSelf", 1));
        click(details, R.id.fab_revise);
        DealGoodsActivity deal = follow(details, DealGoodsActivity.class);
        // Revising passes mark 1, and the publish screen fills its fields from the record: the
        // price as the bare number 10, and the button text 重新发布商品.
        assertEquals(1, deal.getIntent().getIntExtra("mark", 0));
        View trade = page(deal, 1);
        assertEquals("10", text(trade, R.id.edit_price));
        assertEquals("高等数学", text(page(deal, 0), R.id.edit_title));
        assertEquals("东区食堂", text(trade, R.id.edit_address));
        assertEquals("重新发布商品", text(trade, R.id.bt_put_goods));

        type(trade, R.id.edit_address, "西区图书馆");
        type(trade, R.id.edit_price, "30");
        click(deal, R.id.bt_put_goods);
        // Revising ends with a toast starting with 更新成功 and a dialog left showing, and the record
        // then holds the new address and the price with 元 appended.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新成功"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("西区图书馆", goods(goods.getObjectId()).getAddress());
        assertEquals("30元", goods(goods.getObjectId()).getPrice());
    }
}
