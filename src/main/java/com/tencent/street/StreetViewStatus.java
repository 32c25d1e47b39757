/*
 * Holds a snapshot of the panorama's yaw, pitch, position in degrees ×1e6, and svid, filled by
 * getStreetStatus.
 */
package com.tencent.street;

public class StreetViewStatus {
	public float yawAngle;
	public float pitchAngle;
	public int latitudeE6;
	public int longitudeE6;

	public String svid;
	
	@Override
	public String toString() {
		return "StreetViewStatus [yawAngle=" + yawAngle + ", pitchAngle="
				+ pitchAngle + ", latitudeE6=" + latitudeE6 + ", longitudeE6="
				+ longitudeE6 + ", svid=" + svid + "]";
	}


}
