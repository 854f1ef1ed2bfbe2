/*
 * Plain payload pairing a duration with the user's data.
 */
package cn.galvivo.modules.split_body.bean;

public class SplitAskBean {
    public int duration;
    public SplitBodyUserData user_data;
}
