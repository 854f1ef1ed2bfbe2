package cn.galvivo.modules.main.model.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of GET /photo/fixed_task_list: the groups of the user's repaired photos and the header's
 * invite and repair-count routes.
 */
public class FixedPhotoListEntity {
    public List<FixedPhotoListBean> data;
    public int showInvite;
    public HashMap inviteNewPeopleRoute;
    public Map fixNumberRoute;

    @Override
    public String toString() {
        return "FixedPhotoListEntity{groups=" + (data == null ? 0 : data.size()) + ", showInvite=" + showInvite + "}";
    }
}
