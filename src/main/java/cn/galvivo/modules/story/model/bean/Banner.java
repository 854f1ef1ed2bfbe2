/*
 * Banner entry with a logo URL, a title and a route map, passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle logo_url, route and title in the
 * same order, which both must keep because Parcel reads values back by position; CREATOR is what
 * the framework uses to rebuild instances.
 */
package cn.galvivo.modules.story.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Banner implements Parcelable {

    private String logo_url;
    private HashMap route;
    private String title;

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public HashMap getRoute() {
        return route;
    }

    public void setRoute(HashMap route) {
        this.route = route;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.logo_url);
        // The route map goes through Java serialization, so its keys and values must be
        // Serializable or writing throws.
        dest.writeSerializable(this.route);
        dest.writeString(this.title);
    }

    public Banner() {
    }

    public Banner(Parcel in) {
        this.logo_url = in.readString();
        this.route = (HashMap) in.readSerializable();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
