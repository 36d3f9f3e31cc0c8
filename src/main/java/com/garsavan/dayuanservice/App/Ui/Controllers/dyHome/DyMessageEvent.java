/*
 * Immutable event carrying a delivery area, delivery address, message, real name and phone number,
 * all set once by the constructor.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

public class DyMessageEvent {
    public final String et_area ;  //送餐区域
    public final String tv_address;  //送餐地址
    public final String message;
    public final String name;  //真实姓名
    public final String phone;  //电话号码

    public DyMessageEvent(String et_area,String tv_address ,String message , String name ,String phone) {
        this .et_area = et_area;
        this .tv_address = tv_address;
        this .message = message;
        this .name = name;
        this .phone = phone;
    }
}
