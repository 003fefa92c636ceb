/*
 * Record for a posted item, stored as a Bmob object. Its fields are plain properties read and
 * written through getters and setters. Only the full image is an uploaded file. The small image,
 * the price and every contact detail are strings.
 */
package cn.rendador.domain;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;
import cn.rendador.util.ConfigData;

/**
 * 商品：发布者 user 为指向用户的指针；新商品处于 ConfigData.COMMON_STATE 状态，首页只统计该状态的商品。
 */
public class Goods extends BmobObject {

    private String title;
    private String content;
    private String type;
    /**
     * Uploaded file object for the full image. imgName is kept as a separate string beside it.
     */
    private BmobFile img;
    private String imgName;
    /**
     * The small image is a string, unlike the full image, which is a BmobFile.
     */
    private String smallImg;
    private String smallImgName;
    /**
     * The price is free text such as 10元, not a number, so it cannot be compared or sorted
     * numerically as stored.
     */
    private String price;
    private String school;
    private String address;
    private String phone;
    private String shortPhone;
    private String qq;
    private String email;
    /**
     * The user who posted the item.
     */
    private User user;
    /**
     * Every new instance starts in ConfigData.COMMON_STATE without any setter being called.
     */
    private String state = ConfigData.COMMON_STATE;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BmobFile getImg() {
        return img;
    }

    public void setImg(BmobFile img) {
        this.img = img;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public String getSmallImgName() {
        return smallImgName;
    }

    public void setSmallImgName(String smallImgName) {
        this.smallImgName = smallImgName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
