/*
 * Carries the login page's parameters, including a nested MainPageTransformData, through an
 * Android Parcel. writeToParcel and the Parcel constructor handle the same six fields in the same
 * order, so any field added or moved on one side must be mirrored on the other.
 */
package cn.galvivo.modules.login_register.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 默认登录页数据
 */
data class DefaultLoginPageData(
    var whattodo: String = "",
    var newTask: Boolean = false,
    var route: String? = null,
    var lastpage: String? = null,
    var action: String? = null,
    var mainPageData: MainPageTransformData? = null
) : Parcelable {
    /**
     * A null string read back for whattodo falls back to the empty default, while route, lastpage
     * and action keep null as read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(MainPageTransformData::class.java.classLoader)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "DefaultLoginPageData(whattodo='$whattodo', newTask=$newTask, mainPageData=$mainPageData)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(whattodo)
        // newTask travels as one byte, 1 for true and 0 for false; on reading, any nonzero byte
        // counts as true.
        parcel.writeByte(if (newTask) 1 else 0)
        parcel.writeString(route)
        parcel.writeString(lastpage)
        parcel.writeString(action)
        parcel.writeParcelable(mainPageData, flags)
    }

    companion object CREATOR : Parcelable.Creator<DefaultLoginPageData> {
        override fun createFromParcel(parcel: Parcel): DefaultLoginPageData {
            return DefaultLoginPageData(parcel)
        }

        override fun newArray(size: Int): Array<DefaultLoginPageData?> {
            return arrayOfNulls(size)
        }
    }

}
