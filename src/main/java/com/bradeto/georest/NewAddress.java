/*
 * Collects a typed address, turns it into coordinates with the platform Geocoder, and passes the
 * result to the reminder-type screen. onCreateView binds the views, and onViewCreated opens the
 * database and fills the autocomplete suggestions from it. A click on any proceed control checks
 * the network, then getLatLongFromAddress validates the fields, saves their trimmed values in
 * fields, builds one comma-separated query and starts GetLatLong. That task shows a blocking
 * dialog and geocodes off the UI thread. Back on the UI thread it stores the coordinates in shared
 * preferences and sends a DLocationHolder, built from the saved field values, to
 * SelectRemainderType.
 */
package com.bradeto.georest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.DLocationHolder;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewAddress extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView. They must exist before onViewCreated attaches the suggestion
     * adapters.
     */
    AutoCompleteTextView city, country, addressLine1, addressLine2, zipcode, state;
    /**
     * Trimmed copies of the form taken when proceed is clicked. onPostExecute reads these copies,
     * not the live views, when it fills the holder.
     */
    String add1, add2, cityString, countryString, zipcodeString, stateString;
    RelativeLayout proceedLayout;
    Button proceed;
    ImageView next;
    GeoRestDb db;
    /**
     * Set true as each lookup starts and false when the geocoder throws IOException. onPostExecute
     * uses it to show the server message instead of the address message.
     */
    boolean isConnected = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_address, container, false);
        proceedLayout = (RelativeLayout) view.findViewById(R.id.proceedLayout);
        proceed = (Button) view.findViewById(R.id.proceed);
        next = (ImageView) view.findViewById(R.id.next);
        addressLine1 = (AutoCompleteTextView) view.findViewById(R.id.addressLine1);
        addressLine2 = (AutoCompleteTextView) view.findViewById(R.id.addressLine2);
        city = (AutoCompleteTextView) view.findViewById(R.id.city);
        state = (AutoCompleteTextView) view.findViewById(R.id.state);
        country = (AutoCompleteTextView) view.findViewById(R.id.country);
        zipcode = (AutoCompleteTextView) view.findViewById(R.id.zipcode);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In this class the database is only read, to build the suggestion lists.
        db = new GeoRestDb(getActivity());
        proceedLayout.setOnClickListener(this);
        proceed.setOnClickListener(this);
        next.setOnClickListener(this);
        setAutoCompleteAdapters();
    }

    /** Fills each address field's suggestions with the distinct non-empty values already stored. */
    private void setAutoCompleteAdapters() {
        String[] db_fields = { "AddressLine1", "AddressLine2", "City", "State", "Zipcode" };
        AutoCompleteTextView[] fields = { addressLine1, addressLine2, city, state, zipcode };
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // The ifNull comparison drops both NULL and empty values, and DISTINCT with GROUP BY
            // leaves one row per value. The column name is spliced in from the fixed db_fields
            // array.
            Cursor cur = sqLiteDatabase.rawQuery("SELECT DISTINCT " + db_fields[i] + " FROM LOCATION WHERE ifNull(" + db_fields[i] + ",\"\") <> \"\" GROUP BY " + db_fields[i], null);
            ArrayList<String> list_items = new ArrayList<String>();
            // An empty result leaves the list empty, so the field gets an adapter with no
            // suggestions. moveToFirst is needed so the do/while starts on the first row.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    list_items.add(cur.getString(0));
                } while (cur.moveToNext());
            }
            cur.close();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list_items);
            fields[i].setAdapter(adapter);
        }
        // Country is absent from db_fields, so its suggestions come from a fixed resource array
        // and not from stored rows.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.country_list));
        country.setAdapter(countryAdapter);
    }

    private void getLatLongFromAddress() {
        add1 = addressLine1.getText().toString().trim();
        add2 = addressLine2.getText().toString().trim();
        cityString = city.getText().toString().trim();
        stateString = state.getText().toString().trim();
        countryString = country.getText().toString().trim();
        zipcodeString = zipcode.getText().toString().trim();
        String address;
        // City and state are required, checked in that order. Only the first missing one is
        // reported, and no lookup starts.
        if (cityString.equals("")) {
            AppUtil.showMsg("Please enter city", getActivity());
        } else if (stateString.equals("")) {
            AppUtil.showMsg("Please enter state", getActivity());
        } else {
            address = (add1.equals("") ? "" : (add1 + ", "))
                    + (add2.equals("") ? "" : (add2 + ", "))
                    + cityString + ", " + stateString
                    + (countryString.equals("") ? "" : (", " + countryString))
                    + (zipcodeString.equals("") ? "" : (", " + zipcodeString));
            // Geocoder.isPresent exists only from API 9, so on older devices the check is skipped
            // and the lookup is tried anyway.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD && !Geocoder.isPresent()) {
                Toast.makeText(getActivity(), R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
            } else {
                new GetLatLong().execute(address);
            }
        }
    }

    public LatLng getLatLongFromAddressByGeocoder(String address) {
        try {
            // Up to five matches are requested, but only the first one is used.
            List<Address> addressList = new Geocoder(getActivity()).getFromLocationName(address, 5);
            if (addressList == null) return null;
            // An empty list makes get(0) throw IndexOutOfBoundsException. The general catch below
            // turns that into a null result with isConnected still true, so the user is told to
            // check the address.
            Address location = addressList.get(0);
            LatLng latLng = null;
            if (location != null) latLng = new LatLng(location.getLatitude(), location.getLongitude());
            return latLng;
        } catch (IOException e) {
            e.printStackTrace();
            isConnected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any child result coming back with 101
        // finishes the hosting activity.
        switch (resultCode) {
            case 101:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
            case R.id.proceedLayout:
            case R.id.proceed:
                // The network check comes before field validation. With no connection, the
                // internet message appears even when city is empty.
                if (new CheckConnectionAndService(getActivity()).isNetworkAvailable()) {
                    getLatLongFromAddress();
                } else {
                    AppUtil.showMsg("Internet connection not available", getActivity());
                }
                break;
        }
    }

    private class GetLatLong extends AsyncTask<String, Void, LatLng> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets here so a server failure from an earlier lookup does not carry over to this
            // one.
            isConnected = true;
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected LatLng doInBackground(String... params) {
            return getLatLongFromAddressByGeocoder(params[0]);
        }

        @Override
        protected void onPostExecute(LatLng location) {
            super.onPostExecute(location);
            if (dialog.isShowing()) dialog.dismiss();
            if (isConnected) {
                try {
                    double lat;
                    double lng;
                    if (location == null) {
                        AppUtil.showMsg("Couldn't get location of given address information. Please check entered address.", getActivity());
                    } else {
                        lat = location.latitude;
                        lng = location.longitude;
                        // A reader of DestLatitude and DestLongitude must turn the longs back with
                        // Double.longBitsToDouble.
                        SharedPreferences prefs = getActivity().getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Doubles are stored as their raw long bits
                        editor.putLong("DestLatitude", Double.doubleToRawLongBits(lat));
                        editor.putLong("DestLongitude", Double.doubleToRawLongBits(lng));
                        // commit writes synchronously, so the values are saved before the next
                        // activity is started.
                        editor.commit();
                        Log.i("LatLong from address", lat + ", " + lng);
                        DLocationHolder dLocation = new DLocationHolder();
                        dLocation.setAddressLine1(add1);
                        dLocation.setAddressLine2(add2);
                        dLocation.setCity(cityString);
                        dLocation.setState(stateString);
                        dLocation.setCountry(countryString);
                        dLocation.setZipcode(zipcodeString);
                        dLocation.setLatitude(String.valueOf(lat));
                        dLocation.setLongitude(String.valueOf(lng));
                        dLocation.setIsMap(0);
                        dLocation.setIsAddress(1);
                        dLocation.setIsActive(0);
                        // The extra key "Serialization" must match the key SelectRemainderType
                        // reads with getSerializableExtra.
                        startActivity(new Intent(getActivity(), SelectRemainderType.class).putExtra("Serialization", dLocation));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppUtil.showMsg("Couldn't connect to server", getActivity());
            }
        }
    }
}
