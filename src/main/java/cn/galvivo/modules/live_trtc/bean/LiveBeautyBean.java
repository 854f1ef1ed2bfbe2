/*
 * Holds beauty-filter presets in two forms. One is the request and response shape (live_beauty,
 * list, LiveBeautyReq). The other is static state shared across the process. The static list
 * starts with five built-in presets, levels "0" to "4", and curLiveBeauty points at level "2", the
 * only preset that starts selected. resetLiveBeautys replaces the shared list and the current
 * preset together, then recomputes every selected flag from the chosen level.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class LiveBeautyBean implements BaseBean {
    public LiveBeauty live_beauty;
    public static List<LiveBeauty> liveBeautys;
    public List<LiveBeauty> list; // all beauty list

    public static LiveBeauty curLiveBeauty;
    static {
        liveBeautys = new ArrayList<>();
        // Level "0" is all zeros and is the only built-in preset with editable false.
        liveBeautys.add(new LiveBeauty("0",0,0,0,0,false,false));
        liveBeautys.add(new LiveBeauty("1",2,3,0,1,true,false));
        curLiveBeauty = new LiveBeauty("2",4,4,1,3,true,true);
        liveBeautys.add(curLiveBeauty);
        liveBeautys.add(new LiveBeauty("3",6,5,1,5,true,false));
        liveBeautys.add(new LiveBeauty("4",8,6,4,7,true,false));
    }

    public static void resetLiveBeautys(List<LiveBeautyBean.LiveBeauty> list, LiveBeautyBean.LiveBeauty liveBeauty) {
        if(liveBeautys == null){
            liveBeautys = new ArrayList<>();
        }else{
            liveBeautys.clear();
        }
        // curLiveBeauty becomes the passed object itself, while the selected flags below are set
        // on the list's elements.
        curLiveBeauty = liveBeauty;
        liveBeautys.addAll(list);

        // Selection matches on the level string, not identity, so liveBeauty need not be an
        // element of list. Every element with an equal level is marked selected and all others are
        // cleared. Each element's level must be non-null, since equals is called on it.
        for (int i = 0; i < liveBeautys.size(); i++) {
            LiveBeautyBean.LiveBeauty bean = liveBeautys.get(i);
            if(bean.level.equals(liveBeauty.level)){
                bean.selected = true;
            }else{
                bean.selected = false;
            }
        }
    }

    public static class LiveBeautyReq implements BaseBean {
        public LiveBeautyBean.LiveBeauty live_beauty;
    }

    public static class LiveBeauty implements BaseBean {
        public LiveBeauty(){}
        public LiveBeauty(String level,int white,int blur,int eye,int face,boolean editable,boolean selected){
            this.level = level;
            this.white = white;
            this.blur = blur;
            this.eye = eye;
            this.face = face;
            this.editable = editable;
            this.selected = selected;
        }

        public String level;
        public int white;
        public int blur;
        public int eye;
        public int face;
        public boolean editable;
        public boolean selected;
    }
}
