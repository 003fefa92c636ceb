/*
 * Registration screen that collects a nick, an e-mail, a password typed twice, a school and
 * agreement to the service terms, then signs the user up through Bmob. Text watchers on the e-mail
 * and password fields keep isEmail and isPwd current as the user types. onActivityResult fills in
 * the school text and the isAggre flag from the two screens this activity launches. register()
 * runs its checks in a fixed order and shows only the first failing one; when all pass it builds a
 * User, calls signUp and closes the screen on success.
 */
package cn.rendador.activity;

import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;
import cn.rendador.domain.User;
import cn.rendador.util.ConfigData;
import cn.rendador.util.FormatUtil;
import cn.rendador.util.Utils;

/**
 * 注册页面
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * Only used as the anchor whose root view every Snackbar on this screen is shown on.
     */
    private LinearLayout linear;
    private TextInputLayout ti_email, ti_nick, ti_pwd, ti_pwd_again;
    private AppCompatEditText edit_email, edit_nick, edit_pwd, edit_pwd_again;//邮箱，昵称，密码，确认密码
    /**
     * tv_school keeps the placeholder text "选择学校" until SchoolActivity returns a school, and
     * register() treats that placeholder as no school chosen.
     */
    private TextView tv_school, tv_law;//选择学校，服务声明
    private Toolbar toolbar;
    /**
     * The watchers below update these flags on every keystroke. register() reads the flags and
     * does not re-check the formats; it compares the two passwords itself.
     */
    private boolean isEmail = false, isPwd = false;//是否符合格式规范
    /**
     * Set only from the result of InstructionActivity, so it stays false until that screen answers
     * with request code 103 and result code 104.
     */
    private boolean isAggre = false;//是否同意服务声明

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initUI must run before initListener, because the listeners are attached to the views and
        // the toolbar that initUI looks up.
        initUI();
        initListener();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        ti_email = (TextInputLayout) findViewById(R.id.ti_email);
        ti_nick = (TextInputLayout) findViewById(R.id.ti_nick);
        ti_pwd = (TextInputLayout) findViewById(R.id.ti_pwd);
        ti_pwd_again = (TextInputLayout) findViewById(R.id.ti_pwd_again);
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_law = (TextView) findViewById(R.id.tv_law);
        edit_email = (AppCompatEditText) findViewById(R.id.edit_email);
        edit_nick = (AppCompatEditText) findViewById(R.id.edit_nick);
        edit_pwd = (AppCompatEditText) findViewById(R.id.edit_pwd);
        edit_pwd_again = (AppCompatEditText) findViewById(R.id.edit_pwd_again);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar becomes the action bar here, and its navigation click handler is attached
        // later in initListener.
        setSupportActionBar(toolbar);
        linear = (LinearLayout) findViewById(R.id.linear);
    }


    /**
     * 设置监听
     */
    private void initListener() {
        edit_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The e-mail is checked untrimmed here, while register() trims it before using it,
                // so the flag describes the raw field text.
                if (!FormatUtil.isEmail(charSequence.toString())) {
                    ti_email.setErrorEnabled(true);
                    ti_email.setError("请检查格式");
                    isEmail = false;
                } else {
                    isEmail = true;
                    ti_email.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The password is trimmed before the format check, which is the same trimmed value
                // register() later saves.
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
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Compares against the first password's current, untrimmed text to show the field's
                // error; register() compares the two fields again when tapped.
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
        // Toolbar navigation just closes the screen and discards everything typed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 选择学校点击事件
     *
     * @param view 学校文本框
     */
    public void chooseSchool(View view) {
        Intent intent = new Intent(this, SchoolActivity.class);
        // The reply is read in onActivityResult only when it comes back with result code 102; any
        // other result leaves tv_school unchanged.
        startActivityForResult(intent, 101);
    }

    /**
     * 服务声明点击事件
     *
     * @param view 服务声明文本框
     */
    public void onLawClick(View view) {
        Intent intent = new Intent(this, InstructionActivity.class);
        // Sends the service-terms type under the "type" key, and the agreement comes back under
        // request code 103.
        intent.putExtra("type", ConfigData.INSTRUCTION_SERVICE);
        startActivityForResult(intent, 103);
    }

    /**
     * 注册Bmob
     *
     * @param view 注册按钮
     */
    public void register(View view) {
        // The soft keyboard is hidden before any check or Snackbar runs.
        Utils.hideKeyboard(this);
        String nick = edit_nick.getText().toString().trim();
        String email = edit_email.getText().toString().trim();
        String pwd = edit_pwd.getText().toString().trim();
        String pwdAgain = edit_pwd_again.getText().toString().trim();
        // Checks run top to bottom and stop at the first failure; for example an empty nick
        // together with a bad e-mail only shows "昵称不能为空".
        if (TextUtils.isEmpty(nick)) {
            Snackbar.make(linear.getRootView(), "昵称不能为空", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(email)) {
            Snackbar.make(linear.getRootView(), "E-mail不能为空", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Snackbar.make(linear.getRootView(), "密码不能为空", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwdAgain)) {
            Snackbar.make(linear.getRootView(), "请再输入密码", Snackbar.LENGTH_SHORT).show();
        } else if (!isEmail) {
            Snackbar.make(linear.getRootView(), "请检查E-mail格式", Snackbar.LENGTH_SHORT).show();
        } else if (!isPwd) {
            Snackbar.make(linear.getRootView(), "请检查密码格式", Snackbar.LENGTH_SHORT).show();
        } else if (!pwd.equals(pwdAgain)) {
            Snackbar.make(linear.getRootView(), "请确认密码前后是否一致", Snackbar.LENGTH_SHORT).show();
        } else if (tv_school.getText().toString().trim().equals("选择学校")) {
            Snackbar.make(linear.getRootView(), "请选择学校", Snackbar.LENGTH_SHORT).show();
        } else if (!isAggre) {
            Snackbar.make(linear.getRootView(), "请认真阅读服务声明（是否同意）", Snackbar.LENGTH_SHORT).show();
        } else {
            User user = new User();
            // The e-mail serves as both the login username and the account's e-mail address.
            user.setUsername(email);
            user.setPassword(pwd);
            user.setEmail(email);
            user.setNick(nick);
            user.setSchool(tv_school.getText().toString().trim());
            // Every new account starts with these fixed values for the enter flag and saleNum.
            user.setEnter(true);
            user.setSaleNum(20);
            // Declared final so both signUp callbacks can cancel it; each outcome closes the
            // dialog before reporting.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle("正在注册");
            dialog.show();
            // signUp runs asynchronously, and the outcome arrives in one of the two callbacks
            // below.
            user.signUp(this, new SaveListener() {
                @Override
                public void onSuccess() {
                    dialog.cancel();
                    Toast.makeText(RegisterActivity.this, "注册成功，请在一小时内验证邮箱", Toast.LENGTH_LONG).show();
                    // On success the form is closed, and the toast asks the user to verify the
                    // mailbox within the hour.
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    dialog.cancel();
                    // On failure the screen and everything typed stay in place so the user can
                    // retry; the server message is appended to the text.
                    Snackbar.make(linear.getRootView(), "注册失败:" + msg, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a school screen that ends with any other result code leaves
        // the label as it was.
        if (requestCode == 101 && resultCode == 102) {
            String schoolStr = data.getStringExtra("school");
            tv_school.setText(schoolStr);
        }
        if (requestCode == 103 && resultCode == 104) {
            // Falls back to false when the extra is missing; the label changes only when agreement
            // is true.
            isAggre = data.getBooleanExtra("agree", false);
            if (isAggre) {
                tv_law.setText("服务声明（已同意）");
            }
        }
    }
}
