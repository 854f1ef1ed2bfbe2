/*
 * A photo scenario made of conf, photo data and transition, whose constructor sets the inherited
 * type to "photo".
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudPhotoScenariosInfo extends CloudScenariosInfo {

    public CloudConfInfo conf;
    public CloudPhotoDataInfo data;
    public CloudTransitionInfo transition;

    public CloudPhotoScenariosInfo() {
        this.type = "photo";
    }
}
