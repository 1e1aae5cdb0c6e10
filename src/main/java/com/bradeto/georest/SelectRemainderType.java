/*
 * Lets the user choose an alarm, a text message or both for the location passed from NewAddress,
 * then saves it and opens the matching setup screen. onCreate reads the DLocationHolder from the
 * "Serialization" extra, binds the views and paints both options unselected. Tapping an option or
 * its layout flips its checked state and recolors that layout. Any proceed control calls proceed,
 * which needs at least one option, inserts the holder as a new row and passes the returned row id
 * and a type code to SetAlarm or SetMessages.
 */
package com.bradeto.georest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.table.fields.DLocation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectRemainderType extends ActionBarActivity implements View.OnClickListener {

    RelativeLayout proceedLayout, setAlarmLayout, sendTextMessageLayout;
    CheckedTextView setAlarm, sendTextMsg;
    Button proceed;
    ImageView next;
    TextView home;
    DLocationHolder locationHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_remainder_type);
        getSupportActionBar().hide();
        Intent i = getIntent();
        if (i != null) {
            // Stays null if the activity was started without an intent.
            locationHolder = (DLocationHolder) i.getSerializableExtra("Serialization");
        }

        proceedLayout = (RelativeLayout) findViewById(R.id.proceedLayout);
        proceed = (Button) findViewById(R.id.proceed);
        next = (ImageView) findViewById(R.id.next);
        setAlarmLayout = (RelativeLayout) findViewById(R.id.setAlarmLayout);
        sendTextMessageLayout = (RelativeLayout) findViewById(R.id.sendTextMsgLayout);
        setAlarm = (CheckedTextView) findViewById(R.id.setAlarm);
        sendTextMsg = (CheckedTextView) findViewById(R.id.sendTextMsg);
        home = (TextView) findViewById(R.id.home);
        home.setOnClickListener(this);

        setAlarm.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Bold_9.ttf"));
        sendTextMsg.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Bold_9.ttf"));

        proceedLayout.setOnClickListener(this);
        proceed.setOnClickListener(this);
        next.setOnClickListener(this);
        setAlarmLayout.setOnClickListener(this);
        sendTextMessageLayout.setOnClickListener(this);
        setAlarm.setOnClickListener(this);
        sendTextMsg.setOnClickListener(this);
        // Both option layouts start in the unselected color. Later toggles recolor them from their
        // checked state.
        changeAlarmBackgroundColor(false);
        changeSendMessageBackgroundColor(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes to the foreground, including when returning from the
        // next screen.
        new CheckConnectionAndService(this).checkForLocationService();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the static flag AppUtil.RESTART_ACTIVITY_MAP before closing. The code that reads it
        // decides what happens next.
        AppUtil.RESTART_ACTIVITY_MAP = true;
        finish();
    }

    /** Saves the location and opens the next screen: 1 = alarm, 2 = message, 3 = both. */
    private void proceed() {
        int isSetAlarm = 0;
        int isSendMessage = 0;
        int TYPE = 1;
        long locationId;
        if (setAlarm.isChecked())
            isSetAlarm = 1;
        if (sendTextMsg.isChecked())
            isSendMessage = 1;
        // If neither option is chosen, only a message is shown and nothing is saved.
        if (isSendMessage == 0 && isSetAlarm == 0) {
            AppUtil.showMsg("Select one of the above options to proceed", this);
        } else {
            // The choices are copied onto the holder before the insert, so the saved row records
            // them.
            if (locationHolder != null) {
                locationHolder.setIsSetAlarm(isSetAlarm);
                locationHolder.setIsSendTextMessage(isSendMessage);
            }
            // The alarm choice takes precedence. With both checked, only SetAlarm opens, with TYPE
            // 3. SetMessages opens only when just the message option is checked, with TYPE 2. An
            // alarm alone gives TYPE 1.
            if (setAlarm.isChecked()) {
                locationId = insertDestinationLocationDetail();
                if (sendTextMsg.isChecked()) {
                    TYPE = 3;
                }
                startActivity(new Intent(this, SetAlarm.class).putExtra("RemainderType", TYPE).putExtra("LocationId", locationId));
            } else if (sendTextMsg.isChecked()) {
                locationId = insertDestinationLocationDetail();
                TYPE = 2;
                startActivity(new Intent(this, SetMessages.class).putExtra("RemainderType", TYPE).putExtra("LocationId", locationId));
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private long insertDestinationLocationDetail() {
        GeoRestDb db = new GeoRestDb(this);
        // Day, month, year, then 24-hour time, separated by spaces, using the device's default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        String currentDateAndTime = sdf.format(new Date());
        locationHolder.setStatus(DLocation.STATUS_INITIATED);
        locationHolder.setDateTime(currentDateAndTime);
        // The returned row id from GeoRestDb becomes the LocationId extra for the next screen.
        return db.insertDestinationLocation(locationHolder);
    }

    private void changeAlarmBackgroundColor(boolean selected) {
        // The layout background must be a GradientDrawable, or the cast throws ClassCastException.
        GradientDrawable gd = (GradientDrawable) setAlarmLayout.getBackground();
        changeColor(selected, gd);
    }

    private void changeSendMessageBackgroundColor(boolean selected) {
        GradientDrawable gd = (GradientDrawable) sendTextMessageLayout.getBackground();
        changeColor(selected, gd);
    }

    private void changeColor(boolean selected, GradientDrawable gd) {
        if (selected) {
            gd.setColor(getResources().getColor(R.color.selected_alert_color));
        } else {
            gd.setColor(getResources().getColor(R.color.unselected_alert_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                new GotoHome().setHome(this);
                break;
            case R.id.next:
            case R.id.proceedLayout:
            case R.id.proceed:
                proceed();
                break;
            case R.id.setAlarmLayout:
                // The layout and the checkbox toggle in the same way, so tapping either one has
                // the same effect. The color follows the new checked state.
                setAlarm.setChecked(!setAlarm.isChecked());
                changeAlarmBackgroundColor(setAlarm.isChecked());
                break;
            case R.id.setAlarm:
                setAlarm.setChecked(!setAlarm.isChecked());
                changeAlarmBackgroundColor(setAlarm.isChecked());
                break;
            case R.id.sendTextMsgLayout:
                sendTextMsg.setChecked(!sendTextMsg.isChecked());
                changeSendMessageBackgroundColor(sendTextMsg.isChecked());
                break;
            case R.id.sendTextMsg:
                sendTextMsg.setChecked(!sendTextMsg.isChecked());
                changeSendMessageBackgroundColor(sendTextMsg.isChecked());
                break;
        }
    }
}
