/*
 * Two helpers. One hides the soft keyboard for whichever view has focus. The other fetches the
 * backend's clock, and its result reaches the caller only as a message on the given Handler.
 */
package cn.rendador.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.GetServerTimeListener;

import java.util.Date;

/**
 * 工具方法：隐藏软键盘、获取服务器时间
 */
public class Utils {

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard for, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 成功时发送what为GET_TIME、obj为服务器时间Date的消息，失败时发送GET_TIME_ERROR
     */
    public static void getTime(Context context, final Handler handler) {
        // The result is posted to the handler, so it is handled on the handler's thread. The
        // multiplication turns seconds into the milliseconds Date expects: 1700000000 s becomes
        // 1700000000000 ms.
        Bmob.getServerTime(context, new GetServerTimeListener() {
            @Override
            public void onSuccess(long time) {
                // time是秒数
                handler.sendMessage(handler.obtainMessage(ConfigData.GET_TIME, new Date(time * 1000)));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendEmptyMessage(ConfigData.GET_TIME_ERROR);
            }
        });
    }
}
