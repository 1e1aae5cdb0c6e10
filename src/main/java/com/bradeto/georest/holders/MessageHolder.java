/*
 * Holds one message's values as a mutable bean, where each field has a matching getter and setter
 * with no checks.
 */
package com.bradeto.georest.holders;

public class MessageHolder {

	long messageId;
	long locationId;
	String message;
	/**
	 * These three flags are plain ints, so any value is accepted and callers decide what counts as
	 * set.
	 */
	int isActive;
	int isTimeBased;
	int isMileBased;
	/**
	 * Minutes are whole numbers while miles are a float, so a distance such as 0.5 can be stored.
	 */
	int minutesBeforeArrival;
	float milesBeforeArrival;
	/**
	 * Free text with no format enforced here; it stays null until it is set.
	 */
	String statusInfo;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public int getIsTimeBased() {
		return isTimeBased;
	}

	public void setIsTimeBased(int isTimeBased) {
		this.isTimeBased = isTimeBased;
	}

	public int getIsMileBased() {
		return isMileBased;
	}

	public void setIsMileBased(int isMileBased) {
		this.isMileBased = isMileBased;
	}

	public int getMinutesBeforeArrival() {
		return minutesBeforeArrival;
	}

	public void setMinutesBeforeArrival(int minutesBeforeArrival) {
		this.minutesBeforeArrival = minutesBeforeArrival;
	}

	public float getMilesBeforeArrival() {
		return milesBeforeArrival;
	}

	public void setMilesBeforeArrival(float milesBeforeArrival) {
		this.milesBeforeArrival = milesBeforeArrival;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

}
