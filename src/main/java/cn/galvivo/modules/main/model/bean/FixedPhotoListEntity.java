package cn.galvivo.modules.main.model.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of the user's repaired old photos (GET /photo/fixed_task_list: seq, length), grouped by
 * date, with the invite and repair-count entries the list's head shows. No file holds this bean:
 * written from its readers (FixedPhotoActivity, ChooseOldPhotoActivity, ChooseOldPhotoAdapter).
 */
public class FixedPhotoListEntity {
    public List<FixedPhotoListBean> data;
    public int showInvite;
    public HashMap<?, ?> inviteNewPeopleRoute;
    public Map<?, ?> fixNumberRoute;

    @Override
    public String toString() {
        return "FixedPhotoListEntity{groups=" + (data == null ? 0 : data.size()) + ", showInvite=" + showInvite + "}";
    }
}
