package cn.galvivo.modules.main.model.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of ContactsFriendsAdapter: a group's text (type 1), a contact who uses the app (type 2) or one
 * to invite (type 3).
 */
public class ContactsFriendsItem implements MultiItemEntity {
    public String info;
    public ContactsFriendsResponse.ContactUser contactUser;

    public ContactsFriendsItem(String info) {
        this.info = info;
    }

    public ContactsFriendsItem(ContactsFriendsResponse.ContactUser contactUser) {
        this.contactUser = contactUser;
    }

    @Override
    public int getItemType() {
        if (contactUser == null) {
            return 1;
        }
        return contactUser.getUser() != null ? 2 : 3;
    }

    public String getInfo() {
        return info;
    }

    public ContactsFriendsResponse.ContactUser getContactUser() {
        return contactUser;
    }
}
