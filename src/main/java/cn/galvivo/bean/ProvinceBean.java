package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A province of the same-city page (LocationFeedActivity, AllAreaActivity): its code and its short name.
 * Two beans of the same code are the same province (the recent areas are kept without repeats).
 */
public class ProvinceBean implements java.io.Serializable {
    @SerializedName("province_code")
    public String proCode;
    @SerializedName("province_name")
    public String proName;

    @Override
    public boolean equals(Object o) {
        return o instanceof ProvinceBean && java.util.Objects.equals(proCode, ((ProvinceBean) o).proCode);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(proCode);
    }
}
