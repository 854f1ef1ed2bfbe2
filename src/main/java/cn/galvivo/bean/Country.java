package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the region picker: a country, province or city with the entries under it (none at
 * the last level).
 */
public class Country implements Serializable {
    private String name;
    private List<Country> countryList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }
}
