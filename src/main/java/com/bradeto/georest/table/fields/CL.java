/*
 * Names the current-location table and its three columns, and builds the SQL that creates it.
 */
package com.bradeto.georest.table.fields;

public class CL {

	// current location table name
	public static final String TABLE_CURRENT_LOCATION = "CurrentLocation";

	// current location table columns names
	public static final String CL_ID = "ClId";
	public static final String CUR_LAT = "CurLat";
	public static final String CUR_LNG = "CurLng";
	
	
	/**
	 * Latitude and longitude are created as TEXT, so they are stored as strings rather than
	 * numbers.
	 */
	public static final String CREATE_TABLE_CURRENT_LOCATION = "CREATE TABLE " + TABLE_CURRENT_LOCATION 
			+ " (" + CL_ID + " INTEGER PRIMARY KEY, " + CUR_LAT + " TEXT, " + CUR_LNG + " TEXT)";
}
