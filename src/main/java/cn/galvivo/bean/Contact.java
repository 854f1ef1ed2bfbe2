/*
 * Plain holder filled through its setters and read through getName and getPhones; the id is only
 * written, and the phone list is kept as given, null included.
 */
package cn.galvivo.bean;

import java.util.List;

/**
 * A phone-book contact: its id, display name and phone numbers.
 */
public class Contact {

    private String id;
    private String name;
    private List<String> phones;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhones() {
        return phones;
    }
}
