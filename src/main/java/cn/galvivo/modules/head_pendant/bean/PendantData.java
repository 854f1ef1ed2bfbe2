package cn.galvivo.modules.head_pendant.bean;

/**
 * One head pendant of a pendant list (PendantDataAdapter): its name, its picture and the user's
 * head under it, the bean price and its picture, how long it lasts, and whether it is the picked
 * one.
 */
public class PendantData {
    public String name;
    public String icon_url;
    public String user_icon_url;
    public String bean_url;
    public int price;
    public String expire;
    public boolean isSelected;
}
