/*
 * Edits the signed-in user's mobile number, short number and QQ, filling the fields from the
 * cached current user. A watcher marks the phone field while its text fails the phone format, but
 * saving does not depend on that result. Tapping revise sends all three values as typed, keyed by
 * objectId. On success the fields are locked, the cached user gets the same values, and the fields
 * are reloaded.
 */
package cn.rendador.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;
import cn.rendador.domain.User;
import cn.rendador.util.FormatUtil;
import cn.rendador.util.Utils;

public class ReviseContactActivity extends AppCompatActivity {
    /**
     * The cached user supplies initData and is updated after a successful save.
     */
    private User user;
    private LinearLayout linear;
    private TextInputLayout phoneTi;
    private Button reviseBt;
    private AppCompatEditText phoneEdit, phoneShortEdit, qqEdit;
    private Toolbar toolbar;
    /**
     * These hold the typed values between reviseContact() and its success callback.
     */
    private String phone, shortPhone, qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_contact);
        user = BmobUser.getCurrentUser(this, User.class);
        initUI();
        initListener();
        // initListener runs before initData, so putting a stored phone number into the field
        // already fires the watcher and shows the error if it fails the format.
        initData();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        phoneTi = (TextInputLayout) findViewById(R.id.ti_phone);
        phoneEdit = (AppCompatEditText) findViewById(R.id.edit_phone);
        phoneShortEdit = (AppCompatEditText) findViewById(R.id.edit_phone_short);
        qqEdit = (AppCompatEditText) findViewById(R.id.edit_qq);
        reviseBt = (Button) findViewById(R.id.bt_revise);
        reviseBt.setOnClickListener(listener);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        linear = (LinearLayout) findViewById(R.id.linear);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        phone = user.getMobilePhoneNumber();
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        shortPhone = user.getShortPhone();
        if (!TextUtils.isEmpty(shortPhone)) {
            phoneShortEdit.setText(shortPhone);
        }
        qq = user.getQq();
        if (!TextUtils.isEmpty(qq)) {
            qqEdit.setText(qq);
        }
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The number is trimmed for this check only, and no flag is kept; reviseContact()
                // sends whatever is in the field.
                if (!FormatUtil.isPhone(charSequence.toString().trim())) {
                    phoneTi.setErrorEnabled(true);
                    // The message is set on the edit text, while the layout's error state is
                    // enabled or disabled around it.
                    phoneEdit.setError("请检查格式");
                } else {
                    phoneTi.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_revise:
                    // reviseContact() hides the keyboard again as its first step.
                    Utils.hideKeyboard(ReviseContactActivity.this);
                    reviseContact();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 修改联系方式
     */
    private void reviseContact() {
        Utils.hideKeyboard(this);
        // Values are taken untrimmed, and empty fields are sent as empty strings.
        phone = phoneEdit.getText().toString();
        qq = qqEdit.getText().toString();
        shortPhone = phoneShortEdit.getText().toString();
        // A fresh User holds only the three contact fields, and the update is aimed at the current
        // user's objectId.
        User user = new User();
        user.setMobilePhoneNumber(phone);
        user.setShortPhone(shortPhone);
        user.setQq(qq);
        user.update(this, this.user.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                // After a successful save the three fields no longer take focus, so they can't be
                // edited again until the screen is opened anew.
                phoneEdit.setFocusable(false);
                phoneEdit.setFocusableInTouchMode(false);
                qqEdit.setFocusable(false);
                qqEdit.setFocusableInTouchMode(false);
                phoneShortEdit.setFocusable(false);
                phoneShortEdit.setFocusableInTouchMode(false);
                // The cached user is brought in line with what was saved, so initData reloads the
                // same values.
                ReviseContactActivity.this.user.setMobilePhoneNumber(phone);
                ReviseContactActivity.this.user.setShortPhone(shortPhone);
                ReviseContactActivity.this.user.setQq(qq);
                Toast.makeText(ReviseContactActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                initData();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(ReviseContactActivity.this, "更新失败：" + msg, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
