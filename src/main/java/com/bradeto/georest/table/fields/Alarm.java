/*
 * Holds the alarm table's name and column names as string constants and builds the SQL statement
 * that creates that table from them. Code that writes queries with these constants therefore uses
 * the same spelling of each name as the created schema.
 */
package com.bradeto.georest.table.fields;

public class Alarm {

	// Alarms table name
	public static final String TABLE_ALARM = "ALARM";

	// Alarms Table Columns names
	public static final String ALARM_ID = "AlarmId"; // Primary Key
	public static final String LOCATION_ID = "LocationId";
	public static final String TITLE = "Title";
	/**
	 * Like the other flag columns, this is created as INTEGER.
	 */
	public static final String IS_TIME_BASED = "IsTimeBased"; // Is time based alarm
	public static final String IS_MILE_BASED = "IsMileBased"; // Is mile based alarm	
	public static final String MINUTES_BEFORE_ARRIVAL = "MinutesBeforeArrival";
	public static final String MILES_BEFORE_ARRIVAL = "MilesBeforeArrival";	
	public static final String IS_ACTIVE = "IsActive";
	public static final String MESSAGE = "Message";
	
	
	/**
	 * Columns appear in the same order as the constants above. MilesBeforeArrival is REAL so it
	 * can hold fractional miles, while MinutesBeforeArrival is INTEGER.
	 */
	public static final String CREATE_TABLE_ALARM = "CREATE TABLE " + TABLE_ALARM 
			+ " (" + ALARM_ID + " INTEGER PRIMARY KEY, " + LOCATION_ID + " INTEGER, " + TITLE + " TEXT, " + 
			IS_TIME_BASED + " INTEGER, " + IS_MILE_BASED + " INTEGER, " + MINUTES_BEFORE_ARRIVAL + " INTEGER, " 
			+ MILES_BEFORE_ARRIVAL + " REAL, " + IS_ACTIVE + " INTEGER, " + MESSAGE + " TEXT)";
}
