/*
 * Text for one storage product offer: title, name, discount, price, duration, pay-price text, help
 * text and link, and a user name.
 */
package cn.galvivo.modules.cloud_storage.activity.bean;

public class StorageGoodInfo {
    public String title;
    public String goods_name;
    public String goods_discount;
    public String goods_price;
    public String goods_time;
    public String goods_pay_price_text;
    public String help_info;

    public String help_url;
    public String user_name;
}
