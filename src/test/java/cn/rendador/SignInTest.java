/*
 * Drives the login, registration and password-reset screens through their views. Helpers type into
 * fields by id, press a button by its label and return the screen, so a call can feed snackbar,
 * which reads the message the last press showed. Accounts are set up beforehand with the base
 * class's register and signIn helpers. Validation tests send one bad form after another to the
 * same screen, so each expected message is the first check that form fails.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.rendador.activity.FindPasswordActivity;
import cn.rendador.activity.InstructionActivity;
import cn.rendador.activity.LoginActivity;
import cn.rendador.activity.MainActivity;
import cn.rendador.activity.R;
import cn.rendador.activity.RegisterActivity;
import cn.rendador.activity.SchoolActivity;

/** Jobs 1 to 3: sign in, register, find password. */
public class SignInTest extends AppTestCase {

    private Activity enter(LoginActivity login, String email, String password) {
        type(login.getWindow().getDecorView(), R.id.edit_email, email);
        type(login.getWindow().getDecorView(), R.id.edit_pwd, password);
        clickText(login, "登录");
        return login;
    }

    @Test
    public void registeredAccountSignsInToMain() {
        register("tom@school.edu", "汤姆");
        LoginActivity login = start(LoginActivity.class, null);
        enter(login, "tom@school.edu", PASSWORD);
        follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInChecksTheFormInOrderAndRefusesAWrongPassword() {
        register("tom@school.edu", "汤姆");
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals("邮箱不允许为空", snackbar(enter(login, "", "")));
        assertEquals("密码不允许为空", snackbar(enter(login, "tom@school.edu", "")));
        // The login checks run in the order empty email, empty password, email format, password
        // format: "tom" with "abc" stops at the email format, before its short password is looked
        // at.
        assertEquals("邮箱格式不正确，请检查", snackbar(enter(login, "tom", "abc")));
        assertEquals("密码格式不正确，请检查", snackbar(enter(login, "tom@school.edu", "abc")));
        // "wrong99" passes the format check, so only the account lookup can refuse it, with a
        // message that starts with 登录失败.
        assertTrue(snackbar(enter(login, "tom@school.edu", "wrong99")).startsWith("登录失败"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedSessionSkipsTheForm() {
        signIn("tom@school.edu", "汤姆");
        LoginActivity login = start(LoginActivity.class, null);
        // With a stored session, the login forwards to MainActivity as it starts, before any
        // typing.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    private RegisterActivity fill(RegisterActivity form, String nick, String email, String password, String again) {
        type(form.getWindow().getDecorView(), R.id.edit_nick, nick);
        type(form.getWindow().getDecorView(), R.id.edit_email, email);
        type(form.getWindow().getDecorView(), R.id.edit_pwd, password);
        type(form.getWindow().getDecorView(), R.id.edit_pwd_again, again);
        clickText(form, "注册");
        return form;
    }

    /**
     * The school picker and the service statement are never run. Their answers are fed back with
     * receiveResult, using the result codes 102 and 104 and the school and agree extras that the
     * form is expected to read.
     */
    private void pickSchoolAndAgree(RegisterActivity form) {
        click(form, R.id.tv_school);
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(SchoolActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(form).receiveResult(picker, 102, new Intent().putExtra("school", SCHOOL));
        click(form, R.id.tv_law);
        Intent law = shadowOf(form).getNextStartedActivity();
        assertEquals(1, law.getIntExtra("type", 0));
        assertEquals(InstructionActivity.class.getName(), law.getComponent().getClassName());
        shadowOf(form).receiveResult(law, 104, new Intent().putExtra("agree", true));
    }

    @Test
    public void newAccountRegistersAndThenSignsIn() {
        LoginActivity login = start(LoginActivity.class, null);
        clickText(login, "注册");
        RegisterActivity form = follow(login, RegisterActivity.class);
        pickSchoolAndAgree(form);
        assertEquals("服务声明（已同意）", text(form.getWindow().getDecorView(), R.id.tv_law));
        fill(form, "汤姆", "tom@school.edu", PASSWORD, PASSWORD);
        assertEquals("注册成功，请在一小时内验证邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // The registration form was opened from this login, which stays alive behind it, so the
        // new account signs in through the same screen.
        enter(login, "tom@school.edu", PASSWORD);
        follow(login, MainActivity.class);
    }

    @Test
    public void registerShowsTheFirstMissingOrWrongFieldInOrder() {
        RegisterActivity form = start(RegisterActivity.class, null);
        // Register checks run in this order: empty nick, email, password and repeat, then email
        // format, password format, match, school and agreement.
        assertEquals("昵称不能为空", snackbar(fill(form, "", "tom@school.edu", PASSWORD, PASSWORD)));
        assertEquals("E-mail不能为空", snackbar(fill(form, "汤姆", "", PASSWORD, PASSWORD)));
        assertEquals("密码不能为空", snackbar(fill(form, "汤姆", "tom@school.edu", "", PASSWORD)));
        assertEquals("请再输入密码", snackbar(fill(form, "汤姆", "tom@school.edu", PASSWORD, "")));
        assertEquals("请检查E-mail格式", snackbar(fill(form, "汤姆", "tom", PASSWORD, PASSWORD)));
        assertEquals("请检查密码格式", snackbar(fill(form, "汤姆", "tom@school.edu", "ab", "ab")));
        assertEquals("请确认密码前后是否一致", snackbar(fill(form, "汤姆", "tom@school.edu", PASSWORD, "abc124")));
        // Only the password changes, to abc124, which the repeat field still holds from the fill
        // above, so the two match and the school check comes next.
        type(form.getWindow().getDecorView(), R.id.edit_pwd, "abc124");
        clickText(form, "注册");
        assertEquals("请选择学校", snackbar(form));
        // A whole fresh form still stops at the school, since none has been picked.
        assertEquals("请选择学校", snackbar(fill(form, "汤姆", "tom@school.edu", PASSWORD, PASSWORD)));
        click(form, R.id.tv_school);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 102, new Intent().putExtra("school", SCHOOL));
        assertEquals("请认真阅读服务声明（是否同意）", snackbar(fill(form, "汤姆", "tom@school.edu", PASSWORD, PASSWORD)));
        // The repeat field still holds PASSWORD from the last fill, so changing only the password
        // makes the two differ. The match check comes before the school and agreement checks, so
        // it shows again even though a school is set now.
        type(form.getWindow().getDecorView(), R.id.edit_pwd, "abc999");
        clickText(form, "注册");
        assertEquals("请确认密码前后是否一致", snackbar(form));
    }

    @Test
    public void anEmailAlreadyTakenIsRefused() {
        register("tom@school.edu", "汤姆");
        RegisterActivity form = start(RegisterActivity.class, null);
        pickSchoolAndAgree(form);
        // The second account shares only the email; the refusal starts with 注册失败: and the form
        // stays open.
        assertTrue(snackbar(fill(form, "另一个汤姆", "tom@school.edu", PASSWORD, PASSWORD)).startsWith("注册失败:"));
        assertTrue(!form.isFinishing());
    }

    private String ask(FindPasswordActivity screen, String email) {
        type(screen.getWindow().getDecorView(), R.id.edit_email, email);
        clickText(screen, "确定");
        return snackbar(screen);
    }

    @Test
    public void findPasswordSendsTheResetForARegisteredEmailOnly() {
        register("tom@school.edu", "汤姆");
        LoginActivity login = start(LoginActivity.class, null);
        clickText(login, "忘记密码");
        FindPasswordActivity screen = follow(login, FindPasswordActivity.class);
        // Reset checks go empty email, email format, then the account: the success message names
        // the email, and an unregistered address is refused with a 重置密码失败: prefix.
        assertEquals("邮箱不允许为空", ask(screen, ""));
        assertEquals("请检查邮箱格式", ask(screen, "tom@"));
        assertEquals("重置密码请求成功，请到tom@school.edu邮箱进行重置", ask(screen, "tom@school.edu"));
        assertTrue(ask(screen, "jerry@school.edu").startsWith("重置密码失败:"));
    }
}
