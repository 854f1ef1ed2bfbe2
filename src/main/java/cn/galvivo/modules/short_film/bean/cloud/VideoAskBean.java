/*
 * Request body pairing the user's chosen shot configuration with an integer duration.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class VideoAskBean {

    public int duration;
    public CloudUserScenariosInfo user_data;

}
