/*
 * Request body wrapping a list of RecommendPhotoBean entries passed in through the constructor.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.util.ArrayList;
import java.util.List;

public class QuickAskRequest {
    public List<RecommendPhotoBean> photo_list;

    public QuickAskRequest(ArrayList<RecommendPhotoBean> photo_list) {
        this.photo_list = photo_list;
    }
}
