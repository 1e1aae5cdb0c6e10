/*
 * Names the contact table and its columns, and builds the SQL statement that creates the table
 * from those names.
 */
package com.bradeto.georest.table.fields;

public class Contact {

	// Contacts table name
	public static final String TABLE_CONTACT = "Contact";

	// Contacts Table Columns names
	public static final String CONTACT_ID = "ContactId"; // Primary Key
	/**
	 * The create statement declares no foreign-key constraint on this column; it is a plain
	 * INTEGER.
	 */
	public static final String MESSAGE_ID = "MessageId";
	public static final String CONTACT_NAME = "ContactName";
	public static final String CONTACT_NUMBER = "ContactNumber";
	public static final String IS_ACTIVE = "IsActive";
	
	
	public static final String CREATE_TABLE_CONTACT = "CREATE TABLE " + TABLE_CONTACT 
			+ " (" + CONTACT_ID + " INTEGER PRIMARY KEY, " + MESSAGE_ID + " INTEGER, " 
			+ CONTACT_NAME + " TEXT, " + CONTACT_NUMBER + " TEXT, " + IS_ACTIVE + " INTEGER)";
}
