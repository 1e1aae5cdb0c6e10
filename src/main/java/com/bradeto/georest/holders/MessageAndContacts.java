/*
 * Pairs one alarm with a list of contacts, using plain getters and setters with no copying or
 * validation.
 */
package com.bradeto.georest.holders;

import java.util.ArrayList;

public class MessageAndContacts {
	
	 AlarmHolder alarmHolder;
	 ArrayList<ContactHolder> contacts;

	public AlarmHolder getAlarmHolder() {
		return alarmHolder;
	}

	public void setAlarmHolder(AlarmHolder alarmHolder) {
		this.alarmHolder = alarmHolder;
	}

	public ArrayList<ContactHolder> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<ContactHolder> contacts) {
		this.contacts = contacts;
	}	

}
