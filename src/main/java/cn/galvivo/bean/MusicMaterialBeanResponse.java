package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The music materials the server answers (GET /workroom/material/audio_list and the audio material
 * search): the material categories on the first page (the picker's 素材 tabs) and a page of songs. Field
 * names are the server's JSON keys.
 */
public class MusicMaterialBeanResponse implements Serializable {
    public List<MusicMaterialCat> cat_list;
    public List<MusicNetBeanResponse.MusicBean> material_list;

    /** One material category (a tab). */
    public static class MusicMaterialCat implements Serializable {
        public String id;
        public String name;
    }
}
