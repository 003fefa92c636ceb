/*
 * Robolectric tests of the goods details screen: opening it for one goods record in a given isSelf
 * mode, reading its two pages, collecting, deleting and sharing through its menu. postWithPicture
 * builds a record with post, uploads a picture and then asks for a thumbnail through BmobProFile,
 * copies each callback's names and urls onto the record, saves it and returns it read back. open
 * passes the objectId and isSelf extras that every test sets, and confirm accepts the latest alert
 * dialog. The collect test works across two signed-in users in turn, so record ownership follows
 * the order of the signIn calls.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.rendador.activity.GoodsActivity;
import cn.rendador.activity.R;
import cn.rendador.domain.Goods;
import cn.rendador.domain.User;
import cn.rendador.implement.GoodsFragImpl;
import cn.rendador.util.ScreenShot;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadListener;

/** Jobs 9, 10, 11 and 14: goods details, collect / uncollect, delete own goods, share. */
public class GoodsTest extends AppTestCase {

    /** Goods whose picture and thumbnail were uploaded as the publish screen uploads them. */
    private Goods postWithPicture(User owner) throws Exception {
        // The local file that the upload below sends.
        File file = picture();
        final Goods goods = post(owner, "高等数学", "图书教材", SCHOOL);
        BmobProFile files = BmobProFile.getInstance(app);
        // Only onSuccess copies anything onto the goods; onProgress and onError do nothing, so a
        // failed upload shows only as later failing steps.
        files.upload(file.getPath(), new UploadListener() {
            public void onSuccess(String name, String url, BmobFile stored) {
                goods.setImg(stored);
                goods.setImgName(name);
            }

            public void onProgress(int ratio) {
            }

            public void onError(int code, String msg) {
            }
        });
        // idle() must come before the thumbnail request, which reads goods.getImgName(), a value
        // set only inside the upload's onSuccess.
        idle();
        files.submitThumnailTask(goods.getImgName(), 1, new ThumbnailListener() {
            public void onSuccess(String name, String url) {
                goods.setSmallImgName(name);
                goods.setSmallImg(url);
            }

            public void onError(int code, String msg) {
            }
        });
        idle();
        // The record is saved and then read again through goods(objectId), so the tests assert
        // against the stored record, including the getUpdatedAt value compared on the details
        // page.
        update(goods, goods.getObjectId());
        return goods(goods.getObjectId());
    }

    private GoodsActivity open(Goods goods, int isSelf) {
        // The tests use isSelf 0 for goods opened from the home list, 1 for the owner's view and 2
        // for a collected goods, the same values the lists pass in ListsTest.
        return start(GoodsActivity.class, new Intent().putExtra("objectId", goods.getObjectId()).putExtra("isSelf", isSelf));
    }

    private static void confirm() {
        // The delete confirmation goes ahead through the negative button, not the positive one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void detailsShowTheGoodsAndItsTradeAndDialThePhone() throws Exception {
        // A first screen asks for the details through the fragment's prepareData and is destroyed
        // before idle(), so the reply arrives after that screen is gone; a fresh screen must then
        // still show everything below.
        Goods goods = postWithPicture(signIn("tom@school.edu", "汤姆"));
        // The details are asked for again and the screen is left before they come back.
        Intent intent = new Intent().putExtra("objectId", goods.getObjectId());
        ActivityController<GoodsActivity> left = Robolectric.buildActivity(GoodsActivity.class, intent).setup();
        ((GoodsFragImpl) left.get().getSupportFragmentManager().getFragments().get(0)).prepareData();
        left.pause().stop().destroy();
        idle();
        GoodsActivity screen = open(goods, 0);
        View details = page(screen, 0);
        // The first page shows the id with the 编号: prefix and the price as 价格: plus the amount and
        // 元, here 10.
        assertEquals("编号:" + goods.getObjectId(), text(details, R.id.tv_id));
        assertEquals("高等数学", text(details, R.id.tv_title));
        assertEquals("汤姆", text(details, R.id.tv_name));
        assertEquals(goods.getUpdatedAt(), text(details, R.id.tv_time));
        assertEquals("价格:10元", text(details, R.id.tv_price));
        assertEquals("高等数学，九成新", text(details, R.id.tv_content).trim());
        View trade = page(screen, 1);
        assertEquals(SCHOOL, text(trade, R.id.tv_school));
        assertEquals("东区食堂", text(trade, R.id.tv_address));
        assertEquals("手机：13800138000", text(trade, R.id.tv_phone));
        assertEquals("QQ：*", text(trade, R.id.tv_qq));
        // Tapping the phone line starts ACTION_CALL with a tel: uri built from the number shown.
        trade.findViewById(R.id.tv_phone).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
    }

    @Test
    public void anotherUsersGoodsAreCollectedAndLeaveTheCollectionOnDelete() throws Exception {
        Goods goods = postWithPicture(signIn("tom@school.edu", "汤姆"));
        // action_edit is the collect item; the owner, even with isSelf 0, only gets the refusal
        // toast.
        menu(open(goods, 0), R.id.action_edit);
        assertEquals("不能收藏自己的发布商品", ShadowToast.getTextOfLatestToast());

        User jerry = signIn("jerry@school.edu", "杰瑞");
        GoodsActivity screen = open(goods, 0);
        menu(screen, R.id.action_edit);
        assertEquals("收藏成功哦", ShadowToast.getTextOfLatestToast());
        BmobQuery<Goods> mine = new BmobQuery<>();
        // A one-element list matches every goods whose collector array holds Jerry's id, so the
        // count goes from 1 here to 0 after the removal below.
        mine.addWhereContainsAll("collector", Arrays.asList(jerry.getObjectId()));
        assertEquals(1, count(mine, Goods.class));

        // With isSelf 2, action_del removes the goods from the collection rather than deleting it,
        // and the screen finishes with result 107.
        screen = open(goods, 2);
        menu(screen, R.id.action_del);
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(mine, Goods.class));
        assertEquals(107, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ownerDeletesTheGoodsAndBothPictures() throws Exception {
        Goods goods = postWithPicture(signIn("tom@school.edu", "汤姆"));
        // Both urls are turned into file paths, so the picture and thumbnail are checked on disk
        // before and after the deletion.
        File picture = new File(Uri.parse(goods.getImg().getUrl()).getPath());
        File thumbnail = new File(Uri.parse(goods.getSmallImg()).getPath());
        assertTrue(picture.exists() && thumbnail.exists());
        GoodsActivity screen = open(goods, 1);
        menu(screen, R.id.action_del);
        confirm();
        assertNull(goods(goods.getObjectId()));
        assertFalse(picture.exists() || thumbnail.exists());
        // The owner's deletion removes the record and both files and finishes with result 109, not
        // the 107 of a collection removal.
        assertEquals(109, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsAScreenshotOfTheDetails() throws Exception {
        Goods goods = postWithPicture(signIn("tom@school.edu", "汤姆"));
        GoodsActivity screen = open(goods, 0);
        // The old screenshot is removed first, so a non-empty stream file proves that the share
        // wrote a new one.
        ScreenShot.getFile(screen).delete();
        menu(screen, R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose EXTRA_STREAM points to the screenshot
        // file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }
}
