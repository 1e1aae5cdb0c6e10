/*
 * Plain data carrier for an alarm row, moved between GeoRestDb and the screens through getters and
 * setters that do no checking. The int flags isTimeBased and isMileBased tell which of
 * minutesBeforeArrival and milesBeforeArrival applies; the tests read IsTimeBased 1 together with
 * minutes, and IsMileBased 1 together with miles.
 */
package com.bradeto.georest.holders;

import java.io.Serializable;

/**
 * One row of the ALARM table. Serializable, since a list of alarms travels as an intent
 * extra to CopyAlarmToMessage.
 */
public class AlarmHolder implements Serializable {

	/**
	 * A fixed id keeps the serialized form readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	int alarmId;
	long locationId;
	String title;
	int isTimeBased;
	int isMileBased;
	int minutesBeforeArrival;
	float milesBeforeArrival;
	/**
	 * The tests set this to 0 through updateAlarm for an alarm that has rung, and that alarm then
	 * drops out of the shown list.
	 */
	int isActive;
	String message;

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
