/*
 * A user name in two languages, used in the tail credits.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudTailUser {
    public String zh;
    public String en;
}
