/*
 * Stores the app's location-tracking data in a local SQLite database: one current-position row,
 * destination locations, and the messages, contacts and alarms tied to each destination. Most
 * methods get the database from the helper, run one insert, update, delete or query, log whether
 * rows were affected, and close the database before returning. Messages and alarms point to a
 * destination through a plain LocationId column, and contacts point to a message through
 * MessageId, with no foreign keys, so the location delete removes the related rows itself. Readers
 * map cursor columns by position, so they depend on the column order declared in onCreate.
 */
package com.bradeto.georest.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bradeto.georest.holders.AlarmHolder;
import com.bradeto.georest.holders.CLHolder;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.holders.MessageHolder;
import com.bradeto.georest.table.fields.DLocation;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so the framework creates the schema the first time the database is
 * opened and returns the connection through getWritableDatabase and getReadableDatabase.
 */
public class GeoRestDb extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper; a value higher than the one stored on the device
     * makes the framework call onUpgrade when the database is next opened.
     */
    private static final int DB_VERSION = 1;
    /**
     * Name of the database file the helper opens or creates in the app's private databases
     * directory.
     */
    private static final String DB_NAME = "GeoRestDb";

    /**
     * Passing null as the cursor factory gives the default cursors; the database file is not
     * opened here but on the first getWritableDatabase or getReadableDatabase call.
     */
    public GeoRestDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. The trailing numbers beside each column
     * are the cursor indices the readers use, with the primary key at index 0, so inserting or
     * reordering a column shifts every later index. For example, DateTime in LOCATION is read with
     * getString(14).
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /*Create Current location table*/
        db.execSQL("CREATE TABLE CurrentLocation " +
                "(" +
                "ClId INTEGER PRIMARY KEY, " +
                "CurLat TEXT, " +
                "CurLng TEXT" +
                ")");

        /*Create Destination Location table*/
        db.execSQL("CREATE TABLE LOCATION " +
                "(" +
                "LocationId INTEGER PRIMARY KEY, " +
                "AddressLine1 TEXT, " +                     //1
                "AddressLine2 TEXT, " +                     //2
                "City TEXT, " +                             //3
                "State TEXT, " +                            //4
                "Country TEXT, " +                          //5
                "Zipcode TEXT, " +                          //6
                "DestLatitude TEXT, " +                     //7
                "DestLongitude TEXT, " +                    //8
                "IsMap INTEGER, " +                         //9
                "IsAddress INTEGER, " +                     //10
                "IsSendTextMessage INTEGER, " +             //11
                "IsSetAlarm INTEGER, " +                    //12
                "IsActive INTEGER, " +                      //13
                "DateTime TEXT, " +                         //14
                "EstimatedDistance TEXT, " +                //15
                "EstimatedTime TEXT, " +                    //16
                "Status INTEGER" +                          //17
                ")");

        // Each row belongs to a LOCATION row through LocationId. MilesBeforeArrival is REAL, so
        // fractional distances are kept, and the readers fetch it with getFloat at index 7.
        db.execSQL("CREATE TABLE Message " +
                "(" +
                "MessageId INTEGER PRIMARY KEY, " +
                "LocationId INTEGER, " +                    //1
                "Message TEXT, " +                          //2
                "IsActive INTEGER, " +                      //3
                "IsTimeBased INTEGER, " +                   //4
                "IsMileBased INTEGER, " +                   //5
                "MinutesBeforeArrival INTEGER, " +          //6
                "MilesBeforeArrival REAL, " +               //7
                "StatusInfo TEXT" +                         //8
                ")");

        // Each row belongs to a Message row through MessageId. The readers copy indices 0 to 3
        // only, so IsActive at index 4 is used as a filter in SQL but is not copied into the
        // holder.
        db.execSQL("CREATE TABLE Contact " +
                "(" +
                "ContactId INTEGER PRIMARY KEY, " +
                "MessageId INTEGER, " +                     //1
                "ContactName TEXT, " +                      //2
                "ContactNumber TEXT, " +                    //3
                "IsActive INTEGER" +                        //4
                ")");

        // Has the same trigger columns as Message but in a different order: IsActive is at index 7
        // and Message is last at 8. getAlarms and getAllAlarmsFromId read the columns in that
        // order.
        db.execSQL("CREATE TABLE ALARM " +
                "(" +
                "AlarmId INTEGER PRIMARY KEY, " +
                "LocationId INTEGER, " +                    //1
                "Title TEXT, " +                            //2
                "IsTimeBased INTEGER, " +                   //3
                "IsMileBased INTEGER, " +                   //4
                "MinutesBeforeArrival INTEGER, " +          //5
                "MilesBeforeArrival REAL, " +               //6
                "IsActive INTEGER, " +                      //7
                "Message TEXT" +                            //8
                ")");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /*======================START CURRENT LOCATION SECTION===========================*/
    public void insertOrUpdateCurrentLocation(CLHolder cl) {
        // The first writable open creates the file and runs onCreate if the database does not
        // exist yet.
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" matches every row, so the table is emptied. After the insert below,
        // only the latest position remains, and ClId is assigned again by the INTEGER PRIMARY KEY.
        db.delete("CurrentLocation","1",null);

        ContentValues contentValues = new ContentValues();
        contentValues.put("CurLat", cl.getLatitude());
        contentValues.put("CurLng", cl.getLongitude());

        // insert returns the new rowid, or -1 when the insert fails. The value is only logged,
        // because this method returns nothing.
        long result = db.insert("CurrentLocation",null,contentValues);

        Log.i("===Insert Current Location in db===",result == -1 ? "Failed" : "Success");
        db.close();
    }

    /**
     * Builds a CLHolder from the first row of CurrentLocation. Returns null when the table is
     * empty, so callers must check for null before using the result.
     */
    public CLHolder getCurrentLocation() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM CurrentLocation",null);
        CLHolder cl = new CLHolder();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Indices follow the CREATE order: 0 is ClId, 1 is CurLat and 2 is CurLng.
            int i = 0;
            cl.setId(cursor.getInt(i));
            i++;cl.setLatitude(cursor.getString(i));
            i++;cl.setLongitude(cursor.getString(i));

            Log.i("===Current location available in db===", "===Current location available in db===");
            // Both branches close the cursor and the database before returning, so neither stays
            // open after the call.
            cursor.close();
            db.close();
            return cl;
        } else {
            Log.i("===Current location not available in db===", "===Current location not available in db===");
            cursor.close();
            db.close();
            return null;
        }
    }
    /*======================END CURRENT LOCATION SECTION===========================*/


    /*======================START LOCATION SECTION=================================*/
    public long insertDestinationLocation(DLocationHolder dLocationHolder) {
        // Returns the new LocationId, or -1 when the insert fails. That id is the value later
        // messages and alarms store in their LocationId column, and the value getMessages and
        // getAlarms query by.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("AddressLine1",dLocationHolder.getAddressLine1());
        contentValues.put("AddressLine2",dLocationHolder.getAddressLine2());
        contentValues.put("City",dLocationHolder.getCity());
        contentValues.put("State",dLocationHolder.getState());
        contentValues.put("Country",dLocationHolder.getCountry());
        contentValues.put("Zipcode",dLocationHolder.getZipcode());
        contentValues.put("DestLatitude",dLocationHolder.getLatitude());
        contentValues.put("DestLongitude",dLocationHolder.getLongitude());
        contentValues.put("IsMap",dLocationHolder.getIsMap());
        contentValues.put("IsAddress",dLocationHolder.getIsAddress());
        contentValues.put("IsSendTextMessage",dLocationHolder.getIsSendTextMessage());
        contentValues.put("IsSetAlarm",dLocationHolder.getIsSetAlarm());
        // EstimatedDistance and EstimatedTime are not set here, so a new row starts with NULL in
        // both. getDLocations turns those NULLs into empty strings.
        contentValues.put("DateTime",dLocationHolder.getDateTime());
        contentValues.put("IsActive",dLocationHolder.getIsActive());
        contentValues.put("Status",dLocationHolder.getStatus());

        long result = db.insert("LOCATION",null,contentValues);

        Log.i("*===*Insert Destination Location*===*", result == -1 ? "Failed" : "Success");

        db.close();
        return result;
    }

    /**
     * Rewrites only the estimated distance, the estimated time and IsActive of the row with the
     * holder's LocationId. Returns the number of rows changed: 1 when that id exists and 0 when it
     * does not, because LocationId is the primary key.
     */
    public int updateDLocation(DLocationHolder dLocationHolder) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("EstimatedDistance",dLocationHolder.getEstimated_distance());
        contentValues.put("EstimatedTime",dLocationHolder.getEstimated_time());
        contentValues.put("IsActive",dLocationHolder.getIsActive());

        // The id is written as a quoted literal, but the INTEGER affinity of the key column makes
        // SQLite convert '5' to 5 before comparing, so the row still matches.
        int updateCount = db.update("LOCATION",contentValues,"LocationId = '"+dLocationHolder.getLocationId()+"'",null);

        Log.i("*=*Update estimated time & distance*=*", updateCount > 0 ? "Success" : "Failed");
        db.close();
        return updateCount;
    }

    /**
     * A single update sets IsActive to 1 and Status to DLocation.STATUS_CONTINUE on the given
     * destination. A missing id changes no rows and is only logged.
     */
    public void activateDestination(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsActive",1);
        contentValues.put("Status",DLocation.STATUS_CONTINUE);
        long result = db.update("LOCATION",contentValues,"LocationId = '"+id+"'",null);
        Log.i("*=*Activate destination*=*", result > 0 ? "Success" : "Failed");
        db.close();

    }

    /**
     * Writes the given status value to the given destination as it is, without checking its range.
     */
    public void setLocationStatus(long id,int status) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Status", status);

        long result = db.update("LOCATION", contentValues, "LocationId = '" + id + "'", null);

        Log.i("*=*Set location status*=*", result > 0 ? "Success" : "Failed");
        db.close();

    }

    /**
     * Deletes child rows by hand. It removes the location first and touches the children only if
     * that delete removed a row, so an unknown id leaves alarms, messages and contacts unchanged.
     */
    public void deleteLocationWithAlarmsAndMessages(long locationId) {
        SQLiteDatabase db = this.getWritableDatabase();

        int result = db.delete("LOCATION", "LocationId = '" + locationId + "'", null);
        if (result > 0) {

            Log.i("Delete location", "Success");

            // Here the id is unquoted, which matches the same rows as the quoted form used
            // elsewhere.
            result = db.delete("ALARM", "LocationId = " + locationId, null);
            Log.i("Delete Alarms", result > 0 ? "Success" : "No alarms");

            // The database is closed because getAllMessages opens and closes it on its own; it is
            // opened again just after that call.
            db.close();

            // getAllMessages ignores IsActive, so contacts of deactivated messages are removed
            // too. The messages must be read before the Message delete below, because their
            // MessageIds are the only link to the contacts.
            ArrayList<MessageHolder> mArr = getAllMessages(locationId);
            db = this.getWritableDatabase();
            for (MessageHolder m: mArr) {
                // Example: if location 7 has messages 3 and 4, this loop deletes the Contact rows
                // with MessageId 3 and then those with MessageId 4. The line after the loop then
                // deletes the Message rows with LocationId 7.
                result = db.delete("Contact", "MessageId = '"+m.getMessageId()+"'", null);
                Log.i("Delete Contacts", result > 0 ? "Success" : "Failed");
            }
            result = db.delete("Message", "LocationId = '"+locationId+"'", null);
            Log.i("Delete Messages", result > 0 ? "Success" : "No Messages");

            db.close();
        } else {
            Log.i("Delete location", "Failed");
        }
    }
    /*======================END LOCATION SECTION===================================*/


    public void deleteAlarmFromAlarmId(int alarmId) {

        // Removes at most one row, because AlarmId is the primary key.
        SQLiteDatabase db = this.getWritableDatabase();

        int result = db.delete("ALARM","AlarmId = '"+alarmId+"'",null);

        Log.i("*=*Delete the alarm*=*", result > 0 ? "Success" : "Failed");
        db.close();
    }

    /*
    Deactivates all currently active destinations
     */
    public void deactivateAllDestination() {
        // Sets IsActive to 0 on every active destination. The count is 0 when none were active,
        // and the log reports that case as Failed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsActive", 0);
        // The quoted '1' is converted to an integer by the column's affinity, so it matches rows
        // where IsActive is stored as 1.
        long result = db.update("LOCATION", contentValues, "IsActive = '1'", null);

        Log.i("*=*Deactivate all the destinations*=*", result > 0 ? "Success" : "Failed");
        db.close();
    }

    /**
     * Deactivated alarms no longer appear in getAlarms but are still returned by
     * getAllAlarmsFromId.
     */
    public void deactivateAllAlarms() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsActive", 0);

        long result = db.update("ALARM", contentValues, "IsActive = '1'", null);

        Log.i("*=*Deactivate all the alarms*=*", result > 0 ? "Success" : "Failed");
        db.close();
    }

    /**
     * Deactivated messages no longer appear in getMessages but are still returned by
     * getAllMessages and by the location delete.
     */
    public void deactivateAllMessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsActive", 0);
        long result = db.update("Message", contentValues, "IsActive = '1'", null);

        Log.i("*=*Deactivate all the messages*=*", result > 0 ? "Success" : "Failed");
        db.close();
    }

    /**
     * Removes only the Message row. Its contacts stay until deleteContactsFromMessageId is called
     * with the same id.
     */
    public void deleteMessageFromMessageId(long messageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("Message", "MessageId = '" + messageId + "'", null);

        Log.i("*=*Delete the message*=*", result > 0 ? "Success" : "Failed");
        db.close();
    }

    /**
     * Removes every contact linked to the message. A count of 0, which is logged as Failed, also
     * covers a message that had no contacts.
     */
    public void deleteContactsFromMessageId(long messageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("Contact", "MessageId = '" + messageId + "'", null);
        Log.i("*=*Delete the contacts*=*", result > 0 ? "Success" : "Failed");
        db.close();
    }

    /**
     * Deactivated contacts no longer appear in getContacts but are still returned by
     * getAllContacts.
     */
    public void deactivateAllContacts() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsActive", 0);
        long result = db.update("Contact", contentValues, "IsActive = '1'", null);
        Log.i("*=*Deactivate all the contacts*=*", result > 0 ? "Success" : "Failed");
        db.close();
    }


    /*======================START MESSAGE SECTION===================================*/
    public long insertMessage(MessageHolder m) {
        // Returns the new MessageId, or -1 when the insert fails. Contacts must be given this id
        // before insertContact stores them.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("LocationId", m.getLocationId());
        contentValues.put("Message", m.getMessage());
        contentValues.put("IsActive", m.getIsActive());
        contentValues.put("IsTimeBased", m.getIsTimeBased());
        contentValues.put("IsMileBased", m.getIsMileBased());
        contentValues.put("MinutesBeforeArrival", m.getMinutesBeforeArrival());
        contentValues.put("MilesBeforeArrival", m.getMilesBeforeArrival());
        contentValues.put("StatusInfo", m.getStatusInfo());
        long result = db.insert("Message", null, contentValues);

        Log.i("=**Insert Message**=", result == -1 ? "Failed" : "Success");
        db.close();
        return result;
    }

    /**
     * Uses one connection for the whole list. A failed insert is logged and the loop continues,
     * and an empty list opens and closes the database without writing anything.
     */
    public void insertContact(ArrayList<ContactHolder> contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (ContactHolder c : contacts) {
            // A new ContentValues is built for each contact so that no value carries over from the
            // previous one.
            ContentValues contentValues = new ContentValues();
            contentValues.put("MessageId", c.getMessageId());
            contentValues.put("ContactName", c.getName());
            contentValues.put("ContactNumber", c.getNumber());
            contentValues.put("IsActive", c.getIsActive());

            long result = db.insert("Contact", null, contentValues);
            Log.i("**=Insert Contact=**", result == -1 ? "Failed" : "Success");
        }
        db.close();
    }

    /*======================END MESSAGE SECTION===================================*/


    /*======================START ALARM SECTION===================================*/
    public void insertAlarm(AlarmHolder ah) {
        // Unlike insertMessage, the new AlarmId is only logged and not returned.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("LocationId", ah.getLocationId());
        contentValues.put("Title", ah.getTitle());
        contentValues.put("IsTimeBased", ah.getIsTimeBased());
        contentValues.put("IsMileBased", ah.getIsMileBased());
        contentValues.put("MinutesBeforeArrival", ah.getMinutesBeforeArrival());
        contentValues.put("MilesBeforeArrival", ah.getMilesBeforeArrival());
        contentValues.put("IsActive", ah.getIsActive());
        contentValues.put("Message", ah.getMessage());
        long result = db.insert("ALARM", null, contentValues);

        Log.i("***Insert Alarm***", result == -1 ? "Failed" : "Success");
        db.close();
    }

    /**
     * Changes only the Message text and IsActive of the alarm with the holder's AlarmId; the
     * trigger settings keep their stored values.
     */
    public void updateAlarm(AlarmHolder alarmHolder) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("Message", alarmHolder.getMessage());
        contentValues.put("IsActive",alarmHolder.getIsActive());

        long result = db.update("ALARM",contentValues,"AlarmId = '"+alarmHolder.getAlarmId()+"'",null);

        // update returns the number of rows changed, so 0 means no alarm has that id.
        Log.i("***Update Alarm***", result == 0 ? "Failed" : "Success");
    }

    /**
     * Changes only StatusInfo and IsActive of the message with the holder's MessageId; the text
     * and trigger settings are left as stored.
     */
    public void updateMessage(MessageHolder messageHolder) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("StatusInfo", messageHolder.getStatusInfo());
        contentValues.put("IsActive", messageHolder.getIsActive());

        long result = db.update("Message", contentValues, "MessageId = '" + messageHolder.getMessageId() + "'", null);

        Log.i("***Update Message***", result == 0 ? "Failed" : "Success");
    }
    /*======================END ALARM SECTION===================================*/



    public synchronized ArrayList<AlarmHolder> getAlarms(long id) {
        // Returns the active alarms of one destination. The method is synchronized on this helper
        // instance, so two threads calling it do not run it at the same time.
        ArrayList<AlarmHolder> AlarmArr = new ArrayList<AlarmHolder>();
        AlarmArr.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        // IsActive = 1 leaves out alarms switched off by updateAlarm or deactivateAllAlarms.
        String queryString = "SELECT * FROM ALARM WHERE LocationId = '" + id + "' AND IsActive = 1";
        Cursor cursor = db.rawQuery(queryString, null);

        // When nothing matches, the method returns an empty list, not null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                AlarmHolder ah = new AlarmHolder();
                // Indices follow the ALARM order: for example, index 6 is MilesBeforeArrival, read
                // as a float, index 7 is IsActive and index 8 is Message.
                int i = 0;
                ah.setAlarmId(cursor.getInt(i));
                i++;
                ah.setLocationId(cursor.getInt(i));
                i++;
                ah.setTitle(cursor.getString(i));
                i++;
                ah.setIsTimeBased(cursor.getInt(i));
                i++;
                ah.setIsMileBased(cursor.getInt(i));
                i++;
                ah.setMinutesBeforeArrival(cursor.getInt(i));
                i++;
                ah.setMilesBeforeArrival(cursor.getFloat(i));
                i++;
                ah.setIsActive(cursor.getInt(i));
                i++;
                ah.setMessage(cursor.getString(i));
                AlarmArr.add(ah);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return AlarmArr;
    }

    /**
     * Uses the same column mapping as getAlarms but has no IsActive filter, so deactivated alarms
     * of the destination are included.
     */
    public ArrayList<AlarmHolder> getAllAlarmsFromId(long id) {
        ArrayList<AlarmHolder> AlarmArr = new ArrayList<AlarmHolder>();
        AlarmArr.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String queryString = "SELECT * FROM ALARM WHERE LocationId = '" + id + "'";
        Cursor cursor = db.rawQuery(queryString, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                AlarmHolder ah = new AlarmHolder();
                int i = 0;
                ah.setAlarmId(cursor.getInt(i));
                i++;
                ah.setLocationId(cursor.getInt(i));
                i++;
                ah.setTitle(cursor.getString(i));
                i++;
                ah.setIsTimeBased(cursor.getInt(i));
                i++;
                ah.setIsMileBased(cursor.getInt(i));
                i++;
                ah.setMinutesBeforeArrival(cursor.getInt(i));
                i++;
                ah.setMilesBeforeArrival(cursor.getFloat(i));
                i++;
                ah.setIsActive(cursor.getInt(i));
                i++;
                ah.setMessage(cursor.getString(i));
                AlarmArr.add(ah);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return AlarmArr;
    }

    /**
     * Returns every active destination, whatever its id. There is no ORDER BY, so SQLite does not
     * guarantee the row order. The Status column at index 17 is not copied.
     */
    public ArrayList<DLocationHolder> getDLocations() {
        ArrayList<DLocationHolder> dLocationHolders = new ArrayList<DLocationHolder>();
        dLocationHolders.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM LOCATION WHERE IsActive = 1";
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                DLocationHolder dLocationHolder = new DLocationHolder();
                dLocationHolder.setLocationId(c.getInt(0));
                dLocationHolder.setAddressLine1(c.getString(1));
                dLocationHolder.setAddressLine2(c.getString(2));
                dLocationHolder.setCity(c.getString(3));
                dLocationHolder.setState(c.getString(4));
                dLocationHolder.setCountry(c.getString(5));
                // Zipcode is a TEXT column, so a leading zero is kept.
                dLocationHolder.setZipcode(c.getString(6));
                dLocationHolder.setLatitude(c.getString(7));
                dLocationHolder.setLongitude(c.getString(8));
                dLocationHolder.setIsMap(c.getInt(9));
                dLocationHolder.setIsAddress(c.getInt(10));
                dLocationHolder.setIsSendTextMessage(c.getInt(11));
                dLocationHolder.setIsSetAlarm(c.getInt(12));
                dLocationHolder.setIsActive(c.getInt(13));
                dLocationHolder.setDateTime(c.getString(14));
                // A destination whose estimates were never written by updateDLocation has NULL
                // here. The isNull check turns that into an empty string instead of null.
                dLocationHolder.setEstimated_distance(c.isNull(15) ? "" : c.getString(15) );
                dLocationHolder.setEstimated_time(c.isNull(16) ? "" : c.getString(16) );
                dLocationHolders.add(dLocationHolder);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return dLocationHolders;
    }

    /**
     * Returns one row per distinct address, the one with the highest LocationId, newest first.
     * Active and inactive rows are both included.
     */
    public ArrayList<DLocationHolder> getUniqueDLocations() {
        ArrayList<DLocationHolder> dLocationHolders = new ArrayList<DLocationHolder>();
        dLocationHolders.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        // Example: rows 2, 5 and 9 with identical address lines, city, state, country and zipcode
        // form one group whose max is 9, so only row 9 is returned. GROUP BY treats NULLs as
        // equal, so blank fields still group together.
        String query = "SELECT * FROM LOCATION WHERE LocationId IN " +
                "(SELECT max(LocationId) FROM LOCATION GROUP BY AddressLine1, AddressLine2, City, " +
                "State, Country, Zipcode) ORDER BY LocationId DESC";
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                DLocationHolder dLocationHolder = new DLocationHolder();
                dLocationHolder.setLocationId(c.getInt(0));
                dLocationHolder.setAddressLine1(c.getString(1));
                dLocationHolder.setAddressLine2(c.getString(2));
                dLocationHolder.setCity(c.getString(3));
                dLocationHolder.setState(c.getString(4));
                dLocationHolder.setCountry(c.getString(5));
                dLocationHolder.setZipcode(c.getString(6));
                dLocationHolder.setLatitude(c.getString(7));
                dLocationHolder.setLongitude(c.getString(8));
                dLocationHolder.setIsMap(c.getInt(9));
                dLocationHolder.setIsAddress(c.getInt(10));
                dLocationHolder.setIsSendTextMessage(c.getInt(11));
                dLocationHolder.setIsSetAlarm(c.getInt(12));
                dLocationHolder.setIsActive(c.getInt(13));
                dLocationHolder.setDateTime(c.getString(14));
                dLocationHolder.setEstimated_distance(c.isNull(15) ? "" : c.getString(15) );
                dLocationHolder.setEstimated_time(c.isNull(16) ? "" : c.getString(16) );
                dLocationHolders.add(dLocationHolder);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return dLocationHolders;
    }

    /**
     * Returns null when no row has that id. Unlike the list readers, the estimate columns are
     * copied without an isNull check, so they come back null for a row whose estimates were never
     * written.
     */
    public DLocationHolder getLocationFromId(long id) {
        DLocationHolder dLocationHolder = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM LOCATION WHERE LocationId = '" + id + "'";
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            dLocationHolder = new DLocationHolder();
            int i = 0;

            dLocationHolder.setLocationId(c.getInt(i));
            i++;
            dLocationHolder.setAddressLine1(c.getString(i));
            i++;
            dLocationHolder.setAddressLine2(c.getString(i));
            i++;
            dLocationHolder.setCity(c.getString(i));
            i++;
            dLocationHolder.setState(c.getString(i));
            i++;
            dLocationHolder.setCountry(c.getString(i));
            i++;
            dLocationHolder.setZipcode(c.getString(i));
            i++;
            dLocationHolder.setLatitude(c.getString(i));
            i++;
            dLocationHolder.setLongitude(c.getString(i));
            i++;
            dLocationHolder.setIsMap(c.getInt(i));
            i++;
            dLocationHolder.setIsAddress(c.getInt(i));
            i++;
            dLocationHolder.setIsSendTextMessage(c.getInt(i));
            i++;
            dLocationHolder.setIsSetAlarm(c.getInt(i));
            i++;
            dLocationHolder.setIsActive(c.getInt(i));
            i++;
            dLocationHolder.setDateTime(c.getString(i));
            i++;
            dLocationHolder.setEstimated_distance(c.getString(i));
            i++;
            dLocationHolder.setEstimated_time(c.getString(i));

            c.close();
            db.close();
        } else {
            c.close();
            db.close();
        }

        return dLocationHolder;
    }

    public ArrayList<MessageHolder> getMessages(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns the active messages of one destination, or an empty list when there are none.
        // The id is compared unquoted, which matches the same rows as the quoted form.
        String query = "SELECT * FROM Message WHERE LocationId = " + id + " AND IsActive = 1";
        Cursor c = db.rawQuery(query, null);
        ArrayList<MessageHolder> messageHolders = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                MessageHolder m = new MessageHolder();
                int i = 0;
                // Indices follow the Message order: 0 is MessageId, 7 is MilesBeforeArrival read
                // as a float, and 8 is StatusInfo.
                m.setMessageId(c.getLong(i));
                i++;
                m.setLocationId(c.getLong(i));
                i++;
                m.setMessage(c.getString(i));
                i++;
                m.setIsActive(c.getInt(i));
                i++;
                m.setIsTimeBased(c.getInt(i));
                i++;
                m.setIsMileBased(c.getInt(i));
                i++;
                m.setMinutesBeforeArrival(c.getInt(i));
                i++;
                m.setMilesBeforeArrival(c.getFloat(i));
                i++;
                m.setStatusInfo(c.getString(i));
                messageHolders.add(m);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return messageHolders;
    }

    /**
     * Uses the same mapping as getMessages but has no IsActive filter.
     * deleteLocationWithAlarmsAndMessages relies on this to find every contact to remove.
     */
    public ArrayList<MessageHolder> getAllMessages(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM Message WHERE LocationId = " + id;
        Cursor c = db.rawQuery(query, null);
        ArrayList<MessageHolder> messageHolders = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                MessageHolder m = new MessageHolder();
                int i = 0;
                m.setMessageId(c.getLong(i));
                i++;
                m.setLocationId(c.getLong(i));
                i++;
                m.setMessage(c.getString(i));
                i++;
                m.setIsActive(c.getInt(i));
                i++;
                m.setIsTimeBased(c.getInt(i));
                i++;
                m.setIsMileBased(c.getInt(i));
                i++;
                m.setMinutesBeforeArrival(c.getInt(i));
                i++;
                m.setMilesBeforeArrival(c.getFloat(i));
                i++;
                m.setStatusInfo(c.getString(i));
                messageHolders.add(m);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return messageHolders;
    }

    /**
     * Returns the active contacts of one message as holders with id, message id, name and number.
     * When nothing matches, the list is empty.
     */
    public ArrayList<ContactHolder> getContacts(long msg_id) {
        ArrayList<ContactHolder> c = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM Contact WHERE MessageId = '" + msg_id + "' AND IsActive = 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ContactHolder ctc = new ContactHolder();
                    int i = 0;
                    ctc.setId(cursor.getLong(i));
                    i++;
                    ctc.setMessageId(cursor.getLong(i));
                    i++;
                    ctc.setName(cursor.getString(i));
                    i++;
                    ctc.setNumber(cursor.getString(i));
                    c.add(ctc);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The database is closed whether or not a cursor was returned.
        db.close();
        return c;
    }

    /**
     * Same as getContacts but with no IsActive filter, so deactivated contacts of the message are
     * included.
     */
    public ArrayList<ContactHolder> getAllContacts(long msg_id) {
        ArrayList<ContactHolder> c = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM Contact WHERE MessageId = '" + msg_id + "'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ContactHolder ctc = new ContactHolder();
                    int i = 0;
                    ctc.setId(cursor.getLong(i));
                    i++;
                    ctc.setMessageId(cursor.getLong(i));
                    i++;
                    ctc.setName(cursor.getString(i));
                    i++;
                    ctc.setNumber(cursor.getString(i));
                    c.add(ctc);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return c;
    }

}
