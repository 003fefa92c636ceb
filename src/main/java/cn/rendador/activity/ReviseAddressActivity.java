/*
 * Lets the signed-in user change their school and delivery address, starting from the values on
 * the cached current Bmob user. The school button opens SchoolActivity and shows the name it
 * returns. The revise button runs check() and then sends an update of only those two fields, keyed
 * by the user's objectId. On success the cached user is given the same values and the fields are
 * redrawn from it.
 */
package cn.rendador.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;
import cn.rendador.domain.User;
import cn.rendador.util.Utils;

public class ReviseAddressActivity extends AppCompatActivity {
    /**
     * The cached current user supplies the initial values and is updated after a successful save,
     * so initData can redraw from it.
     */
    private User user;
    private LinearLayout linear;
    private Button schoolBt, reviseBt;
    private AppCompatEditText addressEdit;
    private Toolbar toolbar;
    /**
     * check() fills these just before the update, and the success callback reads them again to
     * update the cached user.
     */
    private String schoolStr, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_address);
        // Must run before initUI, which reads the school from this user.
        user = BmobUser.getCurrentUser(this, User.class);
        initUI();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        addressEdit = (AppCompatEditText) findViewById(R.id.edit_address);
        schoolBt = (Button) findViewById(R.id.bt_school);
        schoolBt.setOnClickListener(listener);
        // initData runs next and sets the untrimmed school again whenever it is non-empty.
        schoolBt.setText(user.getSchool().trim());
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
        schoolStr = user.getSchool();
        if (!TextUtils.isEmpty(schoolStr)) {
            schoolBt.setText(schoolStr);
        }
        address = user.getAddress();
        if (!TextUtils.isEmpty(address)) {
            addressEdit.setText(address);
        }
    }

    /**
     * One listener serves both buttons, told apart by view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_school:
                    Intent intent = new Intent(ReviseAddressActivity.this, SchoolActivity.class);
                    startActivityForResult(intent, 101);
                    break;
                case R.id.bt_revise:
                    reviseAddress();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested, so any screen finishing with 102 replaces the school
        // text.
        if (resultCode == 102) {
            schoolStr = data.getStringExtra("school");
            schoolBt.setText(schoolStr);
        }

    }


    /**
     * 检查输入信息是否完整
     *
     * @return 信息完整，可以修改，返回true
     */
    private boolean check() {
        boolean result = true;
        // The button's current text is read rather than the field, so the name shown on screen is
        // what gets saved.
        schoolStr = schoolBt.getText().toString();
        if (schoolStr.equals("选择学校")) {
            result = false;
            Snackbar.make(linear.getRootView(), "请选择学校", Snackbar.LENGTH_SHORT).show();
        } else {
            // The address is not checked, so an empty field is sent as empty text.
            address = addressEdit.getText().toString();
        }
        return result;
    }

    /**
     * 修改收货地址
     */
    private void reviseAddress() {
        Utils.hideKeyboard(this);
        if (check()) {
            // A fresh User holds only the two changed fields, and the update is aimed at the
            // current user's objectId.
            User user = new User();
            user.setSchool(schoolStr);
            user.setAddress(address);
            user.update(this, this.user.getObjectId(), new UpdateListener() {
                @Override
                public void onSuccess() {
                    // The new values are copied into the cached user so that initData shows them
                    // without reloading from the server.
                    ReviseAddressActivity.this.user.setSchool(schoolStr);
                    ReviseAddressActivity.this.user.setAddress(address);
                    Toast.makeText(ReviseAddressActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                    initData();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Toast.makeText(ReviseAddressActivity.this, "更新失败：" + msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
