/*
 * Serializable list of video ids, created empty so it is not null after construction.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineWorksStatus implements Serializable {
    public ArrayList<String> video_ids = new ArrayList<>();
}
