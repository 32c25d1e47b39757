/*
 * Lets the Parcel machinery rebuild StreetViewInfo objects through their package-private Parcel
 * constructor and create typed arrays of them.
 */
package com.tencent.street;

import android.os.Parcel;
import android.os.Parcelable;

class StreetViewInfoCreator implements Parcelable.Creator<StreetViewInfo> {
    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public StreetViewInfo createFromParcel(Parcel in) {
        // Fields are read in the order writeToParcel wrote them.
        return new StreetViewInfo(in);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public StreetViewInfo[] newArray(int size) {
        return new StreetViewInfo[size];
    }
}
