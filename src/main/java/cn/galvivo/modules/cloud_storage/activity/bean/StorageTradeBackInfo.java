/*
 * Purchase result fields, all kept as strings, including order number, time, price and cloud
 * validity.
 */
package cn.galvivo.modules.cloud_storage.activity.bean;

public class StorageTradeBackInfo {
    public String order_number;
    public String deal_time;
    public String price;
    public String user_name;
    public String title;
    public String user_id;
    public String cloud_valid_time;
}
