/*
 * Changes the signed-in user's nickname. onReviseClick hides the keyboard and calls reviseNick(),
 * which rejects an empty trimmed nick with a Snackbar and otherwise sends an update for the
 * current user by objectId, closing the screen on success.
 */
package cn.rendador.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;
import cn.rendador.domain.User;
import cn.rendador.util.Utils;

/**
 * 修改昵称页面
 */
public class ReviseNickActivity extends AppCompatActivity {
    private AppCompatEditText edit_nick;
    private LinearLayout linear;
    private User user;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_nick);
        // getCurrentUser is the static method User inherits, and the returned cached user is
        // modified directly below.
        user = User.getCurrentUser(this, User.class);
        initUI();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        edit_nick = (AppCompatEditText) findViewById(R.id.edit_nick);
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
     * 修改昵称
     */
    private void reviseNick() {
        String nick = edit_nick.getText().toString().trim();
        // A nick made only of spaces trims to empty and is rejected here.
        if (TextUtils.isEmpty(nick)) {
            Snackbar.make(linear.getRootView(), "昵称不能为空", Snackbar.LENGTH_SHORT).show();
        } else {
            // The nick is set on the cached user before the update is sent, so it stays changed
            // there even if onFailure runs.
            user.setNick(nick);
            user.update(this, user.getObjectId(), new UpdateListener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(ReviseNickActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                    // On success the screen closes; on failure it stays open with the typed nick
                    // so the user can try again.
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Toast.makeText(ReviseNickActivity.this, "更新失败"+msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 确认修改按钮
     *
     * @param view 确定按钮
     */
    public void onReviseClick(View view) {
        // The keyboard is hidden before validation, so the Snackbar or toast that follows is not
        // covered by it.
        Utils.hideKeyboard(this);
        reviseNick();
    }
}
