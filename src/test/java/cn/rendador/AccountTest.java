/*
 * Tests the account page of the main screen and each screen it opens, using the same backend calls
 * the app uses. Every test signs in a new user through main, which leaves the account page
 * showing. It then opens an entry by its id and checks snackbars, toasts, field errors and records
 * read back from the backend. Forms are filled from matching id and text arrays, and started
 * intents are followed so that each target screen runs as Android would start it.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.rendador.activity.*;
import cn.rendador.domain.Advice;
import cn.rendador.domain.User;

/** Jobs 15 to 20: the account page and the screens it opens. */
public class AccountTest extends AppTestCase {
    /**
     * Set by main, and read later for the user's object id.
     */
    private User me;
    /**
     * Kept so a test can take the main screen through its lifecycle.
     */
    private ActivityController<MainActivity> controller;

    /** Signs in, starts the main screen and shows its account page. */
    private MainActivity main() {
        me = signIn("tom@school.edu", "汤姆");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        click(controller.get(), R.id.ib_user);
        return controller.get();
    }

    /**
     * Clicks the entry on the account page, then starts the activity that click launched and
     * checks that it has the given type.
     */
    private static <T extends Activity> T open(MainActivity main, int entry, Class<T> type) {
        page(main, 2).findViewById(entry).performClick();
        return follow(main, type);
    }

    /** Types the texts into the fields with the ids, in that order. */
    private static <T extends Activity> T fill(T screen, int[] ids, String... texts) {
        // The loop runs over ids, so texts needs at least as many entries. Extra texts are
        // ignored.
        for (int i = 0; i < ids.length; i++) {
            type(screen.getWindow().getDecorView(), ids[i], texts[i]);
        }
        return screen;
    }

    /**
     * The old, new and repeat password fields, in the order revise passes its three texts.
     */
    private static final int[] PASSWORDS = {R.id.edit_old_pwd, R.id.edit_pwd, R.id.edit_pwd_again};

    @Test
    public void accountPageShowsTheNickOpensEachEntryAndSwitchAccountAsks() {
        MainActivity main = main();
        assertEquals("昵称：汤姆", text(page(main, 2), R.id.tv_name));
        open(main, R.id.tv_nick, ReviseNickActivity.class);
        open(main, R.id.tv_address, ReviseAddressActivity.class);
        open(main, R.id.tv_contact, ReviseContactActivity.class);
        open(main, R.id.tv_psw, RevisePasswordActivity.class);
        open(main, R.id.tv_advice, AdviceActivity.class);

        click(main, R.id.tv_change);
        // Cancel button: the session must survive and no screen may start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(BmobUser.getCurrentUser(app, User.class));
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.tv_change);
        // Confirm button: the session is cleared, the login screen opens and the main screen
        // finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(BmobUser.getCurrentUser(app, User.class));
        follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void blankNickIsRefusedAndTheSavedOneShowsOnTheAccountPage() {
        MainActivity main = main();
        ReviseNickActivity screen = open(main, R.id.tv_nick, ReviseNickActivity.class);
        // A nick made only of spaces must be refused just like an empty one.
        clickText(fill(screen, new int[]{R.id.edit_nick}, "   "), "确定");
        assertEquals("昵称不能为空", snackbar(screen));
        clickText(fill(screen, new int[]{R.id.edit_nick}, "杰瑞"), "确定");
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Read back from the backend rather than the form, so the save itself is checked.
        assertEquals("杰瑞", user(me.getObjectId()).getNick());
        // Taking the main screen through stop and resume must refresh the account page with the
        // new nick.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("昵称：杰瑞", text(page(main, 2), R.id.tv_name));
    }

    @Test
    public void addressSavesThePickedSchoolAndShowsItWhenOpenedAgain() {
        MainActivity main = main();
        ReviseAddressActivity form = open(main, R.id.tv_address, ReviseAddressActivity.class);
        click(form, R.id.bt_school);
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(SchoolActivity.class.getName(), picker.getComponent().getClassName());
        // A cancelled pick must leave the button showing the user's registered school, SCHOOL.
        shadowOf(form).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(SCHOOL, text(form.getWindow().getDecorView(), R.id.bt_school));
        // The form takes the picked school from the result's school extra under this result code.
        shadowOf(form).receiveResult(picker, 102, new Intent().putExtra("school", "复旦大学"));
        click(fill(form, new int[]{R.id.edit_address}, "北区3号楼"), R.id.bt_revise);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("复旦大学", user(me.getObjectId()).getSchool());
        assertEquals("北区3号楼", user(me.getObjectId()).getAddress());

        // Reopening the form must fill both fields from the saved user.
        form = open(main, R.id.tv_address, ReviseAddressActivity.class);
        assertEquals("复旦大学", text(form.getWindow().getDecorView(), R.id.bt_school));
        assertEquals("北区3号楼", text(form.getWindow().getDecorView(), R.id.edit_address));
    }

    @Test
    public void contactShowsAPhoneFormatErrorAndSavesAllThree() {
        ReviseContactActivity form = open(main(), R.id.tv_contact, ReviseContactActivity.class);
        // Ten digits starting with 2 fail the phone format. The error shows as soon as the text is
        // set, before any button is pressed.
        fill(form, new int[]{R.id.edit_phone}, "2380013800");
        assertEquals("请检查格式", String.valueOf(((EditText) form.findViewById(R.id.edit_phone)).getError()));
        fill(form, new int[]{R.id.edit_phone, R.id.edit_phone_short, R.id.edit_qq}, "13800138000", "661234", "10001");
        click(form, R.id.bt_revise);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        User saved = user(me.getObjectId());
        // The phone goes into the account's built-in mobile number field, while the short number
        // and QQ go into profile fields.
        assertEquals("13800138000", saved.getMobilePhoneNumber());
        assertEquals("661234", saved.getShortPhone());
        assertEquals("10001", saved.getQq());
    }

    /**
     * Fills all three password fields, presses the change button and returns the snackbar that
     * follows.
     */
    private static String revise(RevisePasswordActivity form, String... passwords) {
        clickText(fill(form, PASSWORDS, passwords), "确定修改");
        return snackbar(form);
    }

    @Test
    public void passwordFormIsCheckedInOrderAWrongOldOneFailsAndFindSendsTheReset() {
        RevisePasswordActivity form = open(main(), R.id.tv_psw, RevisePasswordActivity.class);
        // The checks run in a fixed order: empty fields first, then the old and new formats, then
        // the match. Each line breaks exactly one rule that comes earlier than all the others it
        // breaks. For example, ab, cd and ef are all filled in, but ab is shorter than six
        // characters.
        assertEquals("旧密码不能为空", revise(form, "", "ab", "cd"));
        assertEquals("新密码不能为空", revise(form, "ab", "", ""));
        assertEquals("请再输入密码", revise(form, "ab", "cd", ""));
        assertEquals("请检查旧密码格式", revise(form, "ab", "cd", "ef"));
        // PASSWORD passes the old-password format, so the new password cd is the first to fail.
        assertEquals("请检查新密码格式", revise(form, PASSWORD, "cd", "cd"));
        assertEquals("请确认密码前后是否一致", revise(form, PASSWORD, "new456", "new457"));
        // Only two fields are refilled. The repeat field still holds new457 from the line before,
        // so the form reaches the backend, which refuses the wrong old password.
        clickText(fill(form, new int[]{R.id.edit_old_pwd, R.id.edit_pwd}, "wrong99", "new457"), "确定修改");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败:"));
        // A failed change must keep the user on the form.
        assertNull(shadowOf(form).getNextStartedActivity());
        // Changing only the new password to new999 leaves the repeat field at new457, so the match
        // check fails again.
        clickText(fill(form, new int[]{R.id.edit_pwd}, "new999"), "确定修改");
        assertEquals("请确认密码前后是否一致", snackbar(form));
        // The reset goes to the signed-in user's email address, which the message names.
        clickText(form, "忘记密码，找回");
        assertEquals("重置密码请求成功，请到tom@school.edu邮箱进行重置", snackbar(form));
    }

    /**
     * Signs in through the login form and returns the snackbar it shows.
     */
    private static String signInWith(LoginActivity login, String password) {
        clickText(fill(login, new int[]{R.id.edit_email, R.id.edit_pwd}, "tom@school.edu", password), "登录");
        return snackbar(login);
    }

    @Test
    public void newPasswordSignsOutAndOnlyItSignsInAgain() {
        RevisePasswordActivity form = open(main(), R.id.tv_psw, RevisePasswordActivity.class);
        // A successful change ends the session, finishes the form and opens the login screen.
        clickText(fill(form, PASSWORDS, PASSWORD, "new456", "new456"), "确定修改");
        assertNull(BmobUser.getCurrentUser(app, User.class));
        assertTrue(form.isFinishing());
        LoginActivity login = follow(form, LoginActivity.class);
        // The old password must now fail.
        assertTrue(signInWith(login, PASSWORD).startsWith("登录失败"));
        signInWith(login, "new456");
        // Only the new password gets through to the main screen.
        follow(login, MainActivity.class);
    }

    @Test
    public void emptyAdviceIsRefusedAndTheTextIsStoredForTheUser() {
        AdviceActivity screen = open(main(), R.id.tv_advice, AdviceActivity.class);
        // Sending with the field left untouched must be refused.
        clickText(screen, "发送");
        assertEquals("意见不允许为空", snackbar(screen));
        clickText(fill(screen, new int[]{R.id.edit_advice}, "希望增加搜索"), "发送");
        assertEquals("发送成功", snackbar(screen));
        BmobQuery<Advice> query = new BmobQuery<>();
        // The query matches both the user and the exact text, so a count of exactly one proves the
        // advice was saved for this user.
        query.addWhereEqualTo("user", me);
        query.addWhereEqualTo("suggestion", "希望增加搜索");
        assertEquals(1, count(query, Advice.class));
    }
}
