package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The body of ApiService.checkContacts: the address-book contacts to match (ContactsFriendsActivity).
 */
public class ContactsRequest {
    public List<ContactRequestItem> contacts;

    public ContactsRequest(List<ContactRequestItem> contacts) {
        this.contacts = contacts;
    }
}
