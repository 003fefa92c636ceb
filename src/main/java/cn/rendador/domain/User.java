/*
 * Adds profile fields to the Bmob user account. Every field uses a wrapper type, so a field that
 * was never set stays null instead of getting a default value.
 */
package cn.rendador.domain;

import cn.bmob.v3.BmobUser;

/**
 * 用户：邮箱作为用户名；enter 为 false 时禁止发布商品，saleNum 为可发布商品数。
 */
public class User extends BmobUser {

    private String nick;
    private String school;
    private String address;
    private String shortPhone;
    private String qq;
    /**
     * A boxed Boolean, so it can be null as well as true or false. Unboxing it without a null
     * check can throw.
     */
    private Boolean enter;
    /**
     * Also nullable. The tests register users with a value of 20.
     */
    private Integer saleNum;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShortPhone() {
        return shortPhone;
    }

    public void setShortPhone(String shortPhone) {
        this.shortPhone = shortPhone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public Boolean getEnter() {
        return enter;
    }

    public void setEnter(Boolean enter) {
        this.enter = enter;
    }

    public Integer getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(Integer saleNum) {
        this.saleNum = saleNum;
    }
}
