/*
 * Holds the segment items shown for a short film, and the list always ends with a placeholder
 * whose type is "add". rebuildFromScenarios replaces the list with one item per scenario from the
 * shared JSON manager, except the last one, and then appends the placeholder again.
 */
package pelsario;

import cn.galvivo.modules.short_film.bean.ShortFilmSegmentInfoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortFilmSegmentList {
    /**
     * Exposed directly and returned by getSegments, so outside changes can drop the trailing "add"
     * entry.
     */
    public List<ShortFilmSegmentInfoBean> segments = new ArrayList<>();

    public ShortFilmSegmentList() {
        addDefaultSegment();
    }

    public final void addDefaultSegment() {
        ShortFilmSegmentInfoBean info = new ShortFilmSegmentInfoBean();
        info.type = "add";
        segments.add(info);
    }

    /**
     * Returns 0 for an empty list; otherwise it returns indexOf's result, which is -1 when the
     * segment is absent.
     */
    public int indexOfSegment(ShortFilmSegmentInfoBean segment) {
        int index = 0;
        if(ValidationUtils.isCollectionNotEmpty(segments)) {
            index = segments.indexOf(segment);
        }
        return index;
    }

    public List<ShortFilmSegmentInfoBean> getSegments() {
        return segments;
    }

    public int getSegmentCount() {
        int result;
        if(ValidationUtils.isCollectionNotEmpty(segments)) {
            result = segments.size();
        } else {
            result = 0;
        }
        return result;
    }

    public void rebuildFromScenarios() {
        segments.clear();
        //跳过最后一个场景
        for(int i=0; i< ShortFilmJSONManager.INS.getScenariosSize()-1; i++) {
            ShortFilmSegmentInfoBean segment = new ShortFilmSegmentInfoBean();
            LocalScenariosJSONBean bean = ShortFilmJSONManager.INS.getScenariosJSONBean(i);
            segment.type = bean.type;
            segment.vista_path = bean.vista_path;
            if("photo".equals(segment.type)) {
                // For example, duration "00:05" with three photos gives "00:05·3张".
                segment.text = bean.duration + "·" + bean.data.photos.size() + "张";
            } else {
                segment.text = bean.duration;
            }
            segments.add(segment);
        }
        addDefaultSegment();
    }
}
