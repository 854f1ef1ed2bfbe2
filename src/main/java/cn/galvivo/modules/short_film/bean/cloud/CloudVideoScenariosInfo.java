/*
 * Video shot whose constructor presets the inherited type to "video"; conf, data and transition
 * stay null until set.
 */
package cn.galvivo.modules.short_film.bean.cloud;

/**
 * 视频镜头
 */

public class CloudVideoScenariosInfo extends CloudScenariosInfo {

    public CloudConfInfo conf;

    public CloudVideoInfo data;

    public CloudTransitionInfo transition;

    public CloudVideoScenariosInfo() {
        this.type = "video";
    }

}
