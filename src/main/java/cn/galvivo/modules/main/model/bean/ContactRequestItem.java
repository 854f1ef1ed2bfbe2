package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * One address-book contact sent to the server: its name and phones (ContactsFriendsActivity).
 */
public class ContactRequestItem {
    public String name;
    public List<String> phones;

    public ContactRequestItem(String name, List<String> phones) {
        this.name = name;
        this.phones = phones;
    }

    public String getName() {
        return name;
    }
}
