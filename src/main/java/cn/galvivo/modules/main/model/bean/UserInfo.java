package cn.galvivo.modules.main.model.bean;

import java.io.Serializable;
import java.util.List;

import cn.galvivo.ormlite.model.Photo;

/**
 * A user's profile as the info screens show and edit it (data of /v1/user/{id}/detail): name,
 * icons, signature, location, gender, birthday, introduction, profession, photos, picked tags and
 * pendants, with how many of the basic and personal fields are filled.
 */
public class UserInfo implements Serializable {

    public String name;
    public String icon;
    public String largeIcon;
    public String icon_url;
    public String signature;
    public boolean is_default_signature;
    public String location;
    public int age_zone;
    public String gender;
    public String user_birthday;
    public Birthday birthday;
    public String personal_profile;
    public String profession;
    public Pendants selected_pendant;
    public List<Pendants> pendants;
    public List<Photo> photos;
    public List<UserTagV2> tags_v2;
    public int base_complete_count;
    public int base_total_count;
    public int person_complete_count;
    public int person_total_count;
    public String registration_time;
    public int vip;

    /** The birthday as shown (s) and its year, month and day. */
    public static class Birthday implements Serializable {
        public String s;
        public int y;
        public int m;
        public int d;
    }

    /** A pendant the user may wear over the avatar; isSelect marks the one picked on screen. */
    public static class Pendants implements Serializable {
        public String id;
        public String name;
        public String icon_url;
        public String desc;
        public boolean isSelect;
    }

    /** A tag the user picked. */
    public static class UserTagV2 implements Serializable {
        public String id;
        public String name;
    }
}
