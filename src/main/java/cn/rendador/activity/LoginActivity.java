/*
 * Sign-in screen. It sets up the Bmob backend and push service, and goes straight to MainActivity
 * when a user is already cached. Otherwise it validates the email and password fields and logs in
 * with the email as the username. Buttons reach register, enter and findPwd through public
 * View-argument methods. check must pass before login runs, and a successful login replaces this
 * screen with MainActivity.
 */
package cn.rendador.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;
import cn.rendador.domain.User;
import cn.rendador.util.FormatUtil;
import cn.rendador.util.Utils;

/**
 * 登录界面，只需要填写登录所需要的用户邮箱和密码
 * @see Activity
 */

public class LoginActivity extends Activity {

    private EditText editEmail;
    private EditText editPwd;

    /**
     * Trimmed field values filled in by check and read by login.
     */
    private String email;
    private String pwd;

    private RelativeLayout relative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bmob is initialised before the installation save and the user lookup below, which both
        // depend on it.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        // 使用推送服务时的初始化操作
        BmobInstallation.getCurrentInstallation(this).save();

        // 启动推送服务
        BmobPush.startWork(this, "YOUR_BMOB_APP_ID");
        setContentView(R.layout.activity_login);
        initUI();

        // A cached session bypasses the form: MainActivity starts and this screen finishes, with
        // the email text set just before finishing.
        User user = BmobUser.getCurrentUser(this, User.class);
        if (user != null) {
            email = user.getEmail();
            editEmail.setText(email);
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initUI() {
        editEmail = (EditText) findViewById(R.id.edit_email);
        editPwd = (EditText) findViewById(R.id.edit_pwd);
        relative = (RelativeLayout) findViewById(R.id.relative);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    // 点击注册按钮后执行的动作
    public void register(View v) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    // 点击登录按钮后执行的动作
    public void enter(View v) {
        Utils.hideKeyboard(this);
        if (check()) {
            login();
        }
    }

    // 点击忘记密码后执行的动作
    public void findPwd(View v) {
        Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
        startActivity(intent);
    }

    // 获取编辑框数据
    private boolean check() {
        // Checks run in order and only the first failure is shown; for email "abc" with an empty
        // password the empty-password message appears, because both emptiness tests come before
        // the format tests.
        boolean flag = false;

        // Values are trimmed, so a password typed with surrounding spaces is validated and sent
        // without them.
        email = editEmail.getText().toString().trim();
        pwd = editPwd.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            Snackbar.make(relative.getRootView(), "邮箱不允许为空", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Snackbar.make(relative.getRootView(), "密码不允许为空", Snackbar.LENGTH_SHORT).show();
        } else if (!FormatUtil.isEmail(email)) {
            Snackbar.make(relative.getRootView(), "邮箱格式不正确，请检查", Snackbar.LENGTH_SHORT).show();
        } else if (!FormatUtil.isPassword(pwd)) {
            Snackbar.make(relative.getRootView(), "密码格式不正确，请检查", Snackbar.LENGTH_SHORT).show();
        } else {
            flag = true;
        }

        return flag;
    }

    // 通过bmob服务提交用户登录所需数据
    private void login() {
        // The dialog is cancelled in both callbacks, so it closes whether login succeeds or fails.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("正在登录");
        dialog.show();

        final User user = new User();
        // Accounts are matched by username, which holds the email address.
        user.setUsername(email);          // 邮箱作为用户名
        user.setPassword(pwd);

        user.login(this, new SaveListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                LoginActivity.this.startActivity(intent);
                // finish removes the login screen from the back stack, so Back from MainActivity
                // does not return to it.
                finish();
                dialog.cancel();
            }

            @Override
            public void onFailure(int i, String s) {
                Snackbar.make(relative.getRootView(), "登录失败" + s, Snackbar.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
    }

    /**
     * Registers a listener that toasts the returned update status code; the update check itself is
     * started by BmobUpdateAgent.update in MainActivity.
     */
    private void updateVersion() {
        BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

                Toast.makeText(LoginActivity.this, updateStatus + "pppppp", Toast.LENGTH_LONG).show();
            }

        });


    }

}
