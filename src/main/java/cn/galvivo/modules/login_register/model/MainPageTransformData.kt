/*
 * Bundles the flags and strings describing how the main page was started, and flattens them into a
 * Parcel so they can travel inside a DefaultLoginPageData.
 */
package cn.galvivo.modules.login_register.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 主页的跳转数据
 */
data class MainPageTransformData(
    var from_start: Boolean = true,
    var isPushStart: Boolean = false,
    var isH5Start: Boolean = false,
    var custom_content: String? = null,
    var uri: String? = null
) : Parcelable {
    /**
     * The three flags are read as single bytes in the order from_start, isPushStart, isH5Start,
     * matching writeToParcel; reordering either side would misassign them and shift the two
     * strings that follow.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MainPageTransformData(from_start=$from_start, isPushStart=$isPushStart, isH5Start=$isH5Start, custom_content=$custom_content, uri=$uri)"
    }

    /**
     * Each Boolean becomes byte 1 or 0, so from_start=true, isPushStart=false, isH5Start=false
     * writes 1, 0, 0 ahead of the strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (from_start) 1 else 0)
        parcel.writeByte(if (isPushStart) 1 else 0)
        parcel.writeByte(if (isH5Start) 1 else 0)
        parcel.writeString(custom_content)
        parcel.writeString(uri)
    }

    companion object CREATOR : Parcelable.Creator<MainPageTransformData> {
        override fun createFromParcel(parcel: Parcel): MainPageTransformData {
            return MainPageTransformData(parcel)
        }

        override fun newArray(size: Int): Array<MainPageTransformData?> {
            return arrayOfNulls(size)
        }
    }

}
