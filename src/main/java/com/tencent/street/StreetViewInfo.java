/*
 * Carries one street view result and flattens it into a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order: svid, roadName, description, latitude, longitude.
 */
package com.tencent.street;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.street.map.basemap.GeoPoint;

public class StreetViewInfo implements Parcelable {

    /**
     * 创建Parcel
     */
    public static final Parcelable.Creator<StreetViewInfo> CREATOR = new StreetViewInfoCreator();

    /**
     * 街景id
     */
    public String svid;

    /**
     * 街景位置
     */
    public GeoPoint location;

    /**
     * 街景道路名
     */
    public String roadName;

    /**
     * 描述
     */
    public String description;

    public StreetViewInfo() {
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.svid);
        out.writeString(this.roadName);
        out.writeString(this.description);
        if (this.location != null) {
            out.writeInt(this.location.getLatitudeE6());
            out.writeInt(this.location.getLongitudeE6());
        } else {
            // A null location is written as 0, 0 and comes back as GeoPoint(0, 0), not as null.
            out.writeInt(0);
            out.writeInt(0);
        }
    }

    /**
     * 创建Parcel
     */
    StreetViewInfo(Parcel in) {
        this.svid = in.readString();
        this.roadName = in.readString();
        this.description = in.readString();
        // Java evaluates arguments left to right, so latitude is read before longitude, matching
        // the write order.
        this.location = new GeoPoint(in.readInt(), in.readInt());
    }

}
