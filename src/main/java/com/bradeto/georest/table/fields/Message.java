package com.bradeto.georest.table.fields;

public class Message {

	// Messages table name
	public static final String TABLE_MESSAGE = "Message";

	// Messages Table Columns names
	public static final String MESSAGE_ID = "MessageId"; // Primary Key
	public static final String LOCATION_ID = "LocationId";
	public static final String MESSAGE = "Message"; // Message to send
	public static final String IS_ACTIVE = "IsActive";	
	public static final String IS_TIME_BASED = "IsTimeBased"; // Is time based message to be send
	public static final String IS_MILE_BASED = "IsMileBased"; // Is mile based message to be send	
	public static final String MINUTES_BEFORE_ARRIVAL = "MinutesBeforeArrival";
	public static final String MILES_BEFORE_ARRIVAL = "MilesBeforeArrival";	
	public static final String STATUS_INFO = "StatusInfo";
	
	
	/**
	 * This has the same time- and mile-based flag and threshold columns as ALARM: whole minutes,
	 * REAL miles. The MESSAGE column has the same name as this table.
	 */
	public static final String CREATE_TABLE_MESSAGE = "CREATE TABLE " + TABLE_MESSAGE 
			+ " (" + MESSAGE_ID + " INTEGER PRIMARY KEY, " + LOCATION_ID + " INTEGER, " + MESSAGE 
			+ " TEXT, " + IS_ACTIVE + " INTEGER, " + IS_TIME_BASED + " INTEGER, " + IS_MILE_BASED + " INTEGER, " 
			+ MINUTES_BEFORE_ARRIVAL + " INTEGER, " + MILES_BEFORE_ARRIVAL + " REAL, " + STATUS_INFO + " TEXT)";
}
