package cn.galvivo.modules.main.model.bean;

import java.util.List;

import cn.galvivo.ormlite.model.User;

/**
 * The answer of ApiService.checkContacts: the contacts who use the app and are not followed, those who
 * do not use it, and the invitation text.
 */
public class ContactsFriendsResponse {
    public ContactsBean contacts;
    public String sms_content;

    public ContactsBean getContacts() {
        return contacts;
    }

    public String getSms_content() {
        return sms_content;
    }

    public static class ContactsBean {
        public List<ContactUser> un_follow_contact;
        public List<ContactUser> un_register_contact;

        public List<ContactUser> getUn_follow_contact() {
            return un_follow_contact;
        }

        public List<ContactUser> getUn_register_contact() {
            return un_register_contact;
        }
    }

    /** A contact: the name and phone in the address book, and the app's user, when the phone has one. */
    public static class ContactUser {
        public String contact_name;
        public String contact_phone;
        public User user;

        public String getContact_name() {
            return contact_name;
        }

        public String getContact_phone() {
            return contact_phone;
        }

        public User getUser() {
            return user;
        }
    }
}
