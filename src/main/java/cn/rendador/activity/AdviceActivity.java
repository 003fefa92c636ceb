/*
 * Collects a free-text suggestion and saves it as an Advice record on the Bmob backend, linked to
 * the logged-in User. A tap on the confirm button hides the keyboard and runs check(), which both
 * validates the field and copies its text into suggestion. Only when check() passes does
 * uploadAdvice() read that field, so it depends on check() having run first. Each outcome is
 * reported in a Snackbar attached to the root view of linear.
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
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;
import cn.rendador.domain.Advice;
import cn.rendador.domain.User;
import cn.rendador.util.Utils;

public class AdviceActivity extends AppCompatActivity {

    private LinearLayout linear;
    private AppCompatEditText adviceEdit;
    private String suggestion;
    private Button sureBt;
    private Toolbar toolbar;

    /**
     * Only the confirm button is given this listener (in initUI), so the default branch is never
     * reached by the views shown here.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_sure:
                    Utils.hideKeyboard(AdviceActivity.this);
                    if (check()) {    //先进行输入检验
                        uploadAdvice();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        initUI();
    }

    /**
     * Must run after setContentView in onCreate, since every findViewById here reads the inflated
     * activity_advice layout; the toolbar's navigation icon simply finishes the activity.
     */
    private void initUI() {
        adviceEdit = (AppCompatEditText) findViewById(R.id.edit_advice);
        sureBt = (Button) findViewById(R.id.bt_sure);
        sureBt.setOnClickListener(listener);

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

    /**
     * Validates and caches the input in one step: an empty field shows a Snackbar and returns
     * false, otherwise suggestion keeps the text for uploadAdvice. TextUtils.isEmpty tests only
     * for length zero, so text such as "  " passes.
     */
    private boolean check() {
        boolean checkOk = true;
        suggestion = adviceEdit.getText().toString();
        if (TextUtils.isEmpty(suggestion)) {
            Snackbar.make(linear.getRootView(), "意见不允许为空", Snackbar.LENGTH_SHORT).show();
            return checkOk = false;
        }
        return checkOk;
    }

    /**
     * The save is asynchronous: the activity stays open on success and on failure, and the failure
     * message appends the error text s passed to onFailure.
     */
    private void uploadAdvice() {
        Advice advice = new Advice();
        advice.setSuggestion(suggestion);
        advice.setUser(BmobUser.getCurrentUser(this, User.class));
        advice.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                Snackbar.make(linear.getRootView(), "发送成功", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int i, String s) {
                Snackbar.make(linear.getRootView(), "发送失败：" + s, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
