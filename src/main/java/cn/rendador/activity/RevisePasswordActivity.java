/*
 * Lets the signed-in user change their password, or ask for a reset email, against the Bmob
 * backend. Three text watchers refresh each field's error hint as the user types, and two of them
 * keep the format flags. The revise button runs check(), which stores the trimmed passwords in
 * fields. It then calls checkOldPwd(), which logs in with the old password and, only on success,
 * calls revisePwd() to save the new one, log out and open the login screen. The current user
 * loaded in onCreate is shared by the revise and reset paths.
 */
package cn.rendador.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.rendador.domain.User;
import cn.rendador.util.FormatUtil;
import cn.rendador.util.Utils;

public class RevisePasswordActivity extends AppCompatActivity {

    private TextInputLayout ti_old_pwd;
    private TextInputLayout ti_pwd;
    private TextInputLayout ti_pwd_again;
    private AppCompatEditText edit_pwd;
    private AppCompatEditText edit_pwd_again;
    private AppCompatEditText edit_old_pwd;
    private Toolbar toolbar;
    private LinearLayout linear;
    private String pwd;
    private String pwdOld;
    /**
     * Current user, read once in onCreate. Its username verifies the old password, its object id
     * targets the update, and its email receives the reset link.
     */
    private User user;

    /**
     * Each flag holds the last result of its field's format watcher. check() reads these flags and
     * does not check the formats again, so a field never edited leaves its flag false; it compares
     * the two new passwords itself.
     */
    private boolean isOldPwd = false;
    private boolean isPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_password);
        user = BmobUser.getCurrentUser(this, User.class);
        // initUI must run first, because initListener attaches watchers and the toolbar listener
        // to the views that initUI looks up.
        initUI();
        initListener();
    }

    private void initUI() {
        ti_old_pwd = (TextInputLayout) findViewById(R.id.ti_old_pwd);
        ti_pwd = (TextInputLayout) findViewById(R.id.ti_pwd);
        ti_pwd_again = (TextInputLayout) findViewById(R.id.ti_pwd_again);
        edit_pwd = (AppCompatEditText) findViewById(R.id.edit_pwd);
        edit_pwd_again = (AppCompatEditText) findViewById(R.id.edit_pwd_again);
        edit_old_pwd = (AppCompatEditText) findViewById(R.id.edit_old_pwd);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        linear = (LinearLayout) findViewById(R.id.linear);
    }

    private void initListener() {
        edit_old_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The text is trimmed before the format check, so leading or trailing spaces alone
                // do not fail it. The flag is rewritten on every change and reflects only the
                // latest text.
                if (!FormatUtil.isPassword(charSequence.toString().trim())) {
                    ti_old_pwd.setErrorEnabled(true);
                    ti_old_pwd.setError("请检查密码格式");
                    isOldPwd = false;
                } else {
                    ti_old_pwd.setErrorEnabled(false);
                    isOldPwd = true;
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!FormatUtil.isPassword(charSequence.toString().trim())) {
                    ti_pwd.setErrorEnabled(true);
                    ti_pwd.setError("请检查密码格式");
                    isPwd = false;
                } else {
                    ti_pwd.setErrorEnabled(false);
                    isPwd = true;
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edit_pwd_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Compares the untrimmed text with the new-password field as it is at this moment,
                // to show the field's error; check() compares the two fields again when tapped.
                if (!edit_pwd.getText().toString().equals(charSequence.toString())) {
                    ti_pwd_again.setErrorEnabled(true);
                    ti_pwd_again.setError("密码前后不一致");
                } else {
                    ti_pwd_again.setErrorEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                RevisePasswordActivity.this.finish();
            }
        });
    }

    /**
     * Returns true only when every rule passes, and it stops at the first failure with a single
     * snackbar. The order is: empty old, new or repeat field, then the old and new format flags,
     * then equality. Example: old "abc123", new empty gives the new-password message even if the
     * repeat field holds text. It also stores pwdOld and pwd, which checkOldPwd() and revisePwd()
     * read later.
     */
    private boolean check() {
        boolean flag = false;
        pwdOld = edit_old_pwd.getText().toString().trim();
        pwd = edit_pwd.getText().toString().trim();
        String pwd_again = edit_pwd_again.getText().toString().trim();

        if (TextUtils.isEmpty(pwdOld)) {
            Snackbar.make(linear.getRootView(), "旧密码不能为空", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Snackbar.make(linear.getRootView(), "新密码不能为空", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd_again)) {
            Snackbar.make(linear.getRootView(), "请再输入密码", Snackbar.LENGTH_SHORT).show();
        } else if (!isOldPwd) {
            Snackbar.make(linear.getRootView(), "请检查旧密码格式", Snackbar.LENGTH_SHORT).show();
        } else if (!isPwd) {
            Snackbar.make(linear.getRootView(), "请检查新密码格式", Snackbar.LENGTH_SHORT).show();
        } else if (!pwd.equals(pwd_again)) {
            Snackbar.make(linear.getRootView(), "请确认密码前后是否一致", Snackbar.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Verifies the old password by logging in a separate User built from the current username and
     * the entered old password. The shared user object is not touched until this succeeds.
     */
    private void checkOldPwd() {
        final User u = new User();
        u.setUsername(user.getUsername());
        u.setPassword(pwdOld);
        u.login(this, new SaveListener() {
            @Override
            public void onSuccess() {
                // The update is chained inside the login callback, so the new password is written
                // only after the old one is accepted.
                revisePwd();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed login, for example a wrong old password, shows the backend message and
                // leaves the password unchanged.
                Toast.makeText(RevisePasswordActivity.this, "失败:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void revisePwd() {
        // The new password is set on the shared current-user object and sent by its object id.
        user.setPassword(pwd);

        user.update(RevisePasswordActivity.this, user.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(RevisePasswordActivity.this, "success:", Toast.LENGTH_SHORT).show();
                // After a successful change the session is ended, and the login screen is opened.
                // finish() removes this screen from the back stack.
                User.logOut(RevisePasswordActivity.this);
                Intent intent = new Intent(RevisePasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                RevisePasswordActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the user stays signed in and remains on this screen, with the backend
                // message shown.
                Toast.makeText(RevisePasswordActivity.this, "失败了:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 修改密码
     *
     * @param view
     */
    public void onReviseClick(View view) {
        Utils.hideKeyboard(this);
        if (check()) {
            // The backend login is attempted only when every local check has passed.
            checkOldPwd();
        }
    }

    /**
     * 找回密码
     *
     * @param view
     */
    public void onFindClick(View view) {
        Utils.hideKeyboard(this);
        // Uses only the stored account email, so it needs no field input and does not go through
        // check().
        User.resetPasswordByEmail(this, user.getEmail(), new ResetPasswordByEmailListener() {
            @Override
            public void onSuccess() {
                // The confirmation names the address the reset link was sent to.
                Snackbar.make(linear.getRootView(), "重置密码请求成功，请到" + user.getEmail() + "邮箱进行重置", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int code, String e) {
                Snackbar.make(linear.getRootView(), "重置密码失败:" + e, Snackbar.LENGTH_LONG).show();
            }
        });
    }

}
