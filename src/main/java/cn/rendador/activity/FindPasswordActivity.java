/*
 * Asks for an email address and sends a password-reset request through Bmob's
 * User.resetPasswordByEmail. A TextWatcher rechecks the format on every text change and keeps
 * isEmail in step with the field. When the button is pressed, onSureClick hides the keyboard and
 * runs check(), which reads the text into email and rejects empty or badly formatted input. Only
 * then does findPwd send the request, and the result is reported in a Snackbar on the root view of
 * linear.
 */
package cn.rendador.activity;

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

import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.rendador.domain.User;
import cn.rendador.util.FormatUtil;
import cn.rendador.util.Utils;

public class FindPasswordActivity extends AppCompatActivity {

    private TextInputLayout emailTi;
    private AppCompatEditText emailEdit;
    private Toolbar toolbar;
    private LinearLayout linear;
    private String email;

    /**
     * Reflects the latest text change and starts false, so check() rejects the field until a
     * change has passed FormatUtil.isEmail.
     */
    private boolean isEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initUI();
        initListener();
    }

    private void initUI() {
        emailTi = (TextInputLayout) findViewById(R.id.ti_email);
        emailEdit = (AppCompatEditText) findViewById(R.id.edit_email);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        linear = (LinearLayout) findViewById(R.id.linear);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListener() {
        // Marks the field on the EditText and enables the TextInputLayout error while the text
        // fails FormatUtil.isEmail, and disables that error once the text passes.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!FormatUtil.isEmail(s.toString())) {
                    emailTi.setErrorEnabled(true);
                    emailEdit.setError("请检查格式");
                    isEmail = false;
                } else {
                    isEmail = true;
                    emailTi.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The empty test comes first, so a blank field gets the "empty" message rather than the format
     * message; non-empty text that last failed FormatUtil.isEmail gets the format message.
     */
    private boolean check() {
        email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Snackbar.make(linear.getRootView(), "邮箱不允许为空", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (!isEmail) {
            Snackbar.make(linear.getRootView(), "请检查邮箱格式", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Public and taking a View, the signature an android:onClick layout attribute needs; no Java
     * code here registers it.
     */
    public void onSureClick(View v) {
        Utils.hideKeyboard(this);    //隐藏键盘
        if (check()) {
            findPwd();
        }
    }

    /**
     * Asynchronous: the success message names the address captured by check(), and the failure
     * message appends the error text s.
     */
    private void findPwd() {
        User.resetPasswordByEmail(this, email, new
                ResetPasswordByEmailListener() {
                    @Override
                    public void onSuccess() {
                        Snackbar.make(linear.getRootView(), "重置密码请求成功，请到" + email + "邮箱进行重置", Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Snackbar.make(linear.getRootView(), "重置密码失败:" + s, Snackbar.LENGTH_LONG).show();
                    }
                });
    }
}
