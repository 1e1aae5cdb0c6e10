package com.bradeto.georest.holders;

/**
 * The single row of the CurrentLocation table: the last saved fix, as strings.
 */
public class CLHolder {

	int id;
	String latitude;
	String longitude;

	public void setId(int id) {
		this.id = id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
