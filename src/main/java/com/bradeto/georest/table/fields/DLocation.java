/*
 * Names the location table and its columns, defines the integer codes held in the Status column,
 * and builds the SQL statement that creates the table from those names.
 */
package com.bradeto.georest.table.fields;

public class DLocation {

	// Location table name
	public static final String TABLE_LOCATION = "LOCATION";

	// Location Table Columns names
	public static final String LOCATION_ID = "LocationId"; // Primary Key
	public static final String ADDRESS_LINE_1 = "AddressLine1";
	public static final String ADDRESS_LINE_2 = "AddressLine2";
	public static final String CITY = "City";
	public static final String STATE = "State";
	public static final String COUNTRY = "Country";
	/**
	 * Created as INTEGER, so the zip code is stored as a number rather than as text.
	 */
	public static final String ZIPCODE = "Zipcode";
	/**
	 * The destination coordinates are TEXT columns, as in the current-location table.
	 */
	public static final String DEST_LATITUDE = "DestLatitude";
	public static final String DEST_LONGITUDE = "DestLongitude";
	
	/**
	 * These flags are created as INTEGER columns.
	 */
	public static final String IS_MAP = "IsMap";
	public static final String IS_ADDRESS = "IsAddress";
	public static final String IS_SEND_TEXT_MESSAGE = "IsSendTextMessage";
	public static final String IS_SET_ALARM = "IsSetAlarm";
	public static final String IS_ACTIVE = "IsActive";
	public static final String DATE_TIME = "DateTime";
	public static final String ESTIMATED_DISTANCE = "EstimatedDistance";
	public static final String ESTIMATED_TIME = "EstimatedTime";
	public static final String STATUS = "Status"; // Status to identify whether table row is initiated,continue,completed or canceled
	
	/**
	 * These values are written into the Status column. Changing a number changes the meaning of
	 * rows already saved with it.
	 */
	public static final int STATUS_INITIATED = 0;
	public static final int STATUS_CONTINUE = 1;	
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_CANCELED = 3;
	
	/**
	 * DateTime, EstimatedDistance and EstimatedTime are all TEXT. Status is the last column and
	 * holds one of the codes above.
	 */
	public static final String CREATE_TABLE_LOCATION = "CREATE TABLE " + TABLE_LOCATION 
			+ " (" + LOCATION_ID + " INTEGER PRIMARY KEY, " + ADDRESS_LINE_1 + " TEXT, " 
			+ ADDRESS_LINE_2 + " TEXT, " + CITY + " TEXT, " + STATE + " TEXT, " + COUNTRY 
			+ " TEXT, " + ZIPCODE + " INTEGER, " + DEST_LATITUDE + " TEXT, " + DEST_LONGITUDE 
			+ " TEXT, " + IS_MAP + " INTEGER, " + IS_ADDRESS + " INTEGER, " + IS_SEND_TEXT_MESSAGE + " INTEGER, " 
		 	+ IS_SET_ALARM + " INTEGER, " + IS_ACTIVE + " INTEGER, " + DATE_TIME + " TEXT, " 
			+ ESTIMATED_DISTANCE + " TEXT, " + ESTIMATED_TIME + " TEXT, " + STATUS  + " INTEGER)";
}
