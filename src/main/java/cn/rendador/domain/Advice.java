/*
 * Feedback record stored as a Bmob object. It holds the suggestion text and a reference to the
 * user who sent it.
 */
package cn.rendador.domain;

import cn.bmob.v3.BmobObject;

/**
 * 用户提交的意见反馈。
 */
public class Advice extends BmobObject {

    private String suggestion;
    private User user;

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
