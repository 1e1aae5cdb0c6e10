/*
 * Groups one message's text, its trigger in miles or minutes and its recipients for display.
 * Unlike the table-row holders, it carries its ContactHolder list directly, along with a status
 * string. Among its two kind flags only isMileBased can be read back, so readers tell mile-based
 * messages apart by that flag.
 */
package com.bradeto.georest.holders;

import java.util.ArrayList;

/**
 * A stored message with its recipients, as the message lists show it.
 */
public class GeoRestMessage {

	long messageId;
	String message;
	int isMileBased;
	int isTimeBased;
	float milesBeforeArrival;
	int minutesBeforeArrival;
	String status;
	/**
	 * setContacts stores the list it is given rather than a copy, so later changes to the caller's
	 * list show up here.
	 */
	ArrayList<ContactHolder> contacts;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsMileBased() {
		return isMileBased;
	}

	public void setIsMileBased(int isMileBased) {
		this.isMileBased = isMileBased;
	}

	public void setIsTimeBased(int isTimeBased) {
		this.isTimeBased = isTimeBased;
	}

	public float getMilesBeforeArrival() {
		return milesBeforeArrival;
	}

	public void setMilesBeforeArrival(float milesBeforeArrival) {
		this.milesBeforeArrival = milesBeforeArrival;
	}

	public int getMinutesBeforeArrival() {
		return minutesBeforeArrival;
	}

	public void setMinutesBeforeArrival(int minutesBeforeArrival) {
		this.minutesBeforeArrival = minutesBeforeArrival;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<ContactHolder> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<ContactHolder> contacts) {
		this.contacts = contacts;
	}

}
