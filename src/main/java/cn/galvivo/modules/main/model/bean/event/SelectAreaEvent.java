package cn.galvivo.modules.main.model.bean.event;

import cn.galvivo.bean.ProvinceBean;

/** The province picked on the all-areas page (AllAreaActivity), posted for the same-city page to load. */
public class SelectAreaEvent {
    private final ProvinceBean provinceBean;

    public SelectAreaEvent(ProvinceBean provinceBean) {
        this.provinceBean = provinceBean;
    }

    public ProvinceBean getProvinceBean() {
        return provinceBean;
    }
}
