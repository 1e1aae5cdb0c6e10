/*
 * Plain carrier for a destination row, filled by the address form and read back from GeoRestDb,
 * with no checks in any accessor. Besides the address parts and coordinates, it holds the int
 * flags isMap, isAddress, isSendTextMessage and isSetAlarm, an IsActive flag, a dateTime string,
 * the estimate strings and a Status code. The tests insert one with IsAddress and IsSetAlarm set
 * to 1 and Status 0. They expect IsActive 1 once alarms exist, and IsActive 0 with Status 2 after
 * the journey is ended.
 */
package com.bradeto.georest.holders;

import java.io.Serializable;

/**
 * One row of the LOCATION table, the destination. Serializable, since NewAddress hands it to
 * SelectRemainderType as an intent extra. Coordinates are kept as strings, as stored.
 */
public class DLocationHolder implements Serializable {

	/**
	 * A fixed id keeps the serialized form readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	long locationId;
	String addressLine1;
	String addressLine2;
	String city;
	String state;
	String country;
	String zipcode;
	/**
	 * Kept as text, so any distance calculation must parse it first; the tests store values such
	 * as 42.36.
	 */
	String latitude;
	String longitude;
	int isMap;
	int isAddress;
	int isSendTextMessage;
	int isSetAlarm;
	/**
	 * Goes back to 0 when the last alarm is deleted and the destination has no messages; stays at
	 * 1 while a message remains, as the tests check.
	 */
	int isActive;
	String dateTime;
	/**
	 * Both estimates are strings, stored exactly as the caller formats them.
	 */
	String estimated_distance;
	String estimated_time;
	/**
	 * Written through GeoRestDb; after SetMessages ends a journey with DLocation.STATUS_COMPLETED,
	 * the tests read 2.
	 */
	int status;

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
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

	public int getIsMap() {
		return isMap;
	}

	public void setIsMap(int isMap) {
		this.isMap = isMap;
	}

	public int getIsAddress() {
		return isAddress;
	}

	public void setIsAddress(int isAddress) {
		this.isAddress = isAddress;
	}

	public int getIsSendTextMessage() {
		return isSendTextMessage;
	}

	public void setIsSendTextMessage(int isSendTextMessage) {
		this.isSendTextMessage = isSendTextMessage;
	}

	public int getIsSetAlarm() {
		return isSetAlarm;
	}

	public void setIsSetAlarm(int isSetAlarm) {
		this.isSetAlarm = isSetAlarm;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getEstimated_distance() {
		return estimated_distance;
	}

	public void setEstimated_distance(String estimated_distance) {
		this.estimated_distance = estimated_distance;
	}

	public String getEstimated_time() {
		return estimated_time;
	}

	public void setEstimated_time(String estimated_time) {
		this.estimated_time = estimated_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
