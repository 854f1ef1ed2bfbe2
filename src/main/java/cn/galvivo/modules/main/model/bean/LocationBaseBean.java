package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The places near a position (GET /search_location), a page at a time. A place is the
 * LocationBean a video's location is, with its street address.
 */
public class LocationBaseBean {
    public List<PoiItem> pois;

    public static class PoiItem extends LocationBean {
        public String address;
    }
}
