package com.bradeto.georest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Offers ready texts in which X stands for the minutes or miles, shown with the value put in.
 * A picked text goes back as it is, with AUTO_MESSAGE; a text written here goes back with
 * NEW_MESSAGE. The callers put the value in place of X.
 */
public class AutomaticMessage extends ActionBarActivity {

	String[] messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.automatic_message);
		getSupportActionBar().hide();
		Intent i = getIntent();
		// MessageType 2 is time based; every other value is mile based, as SendTextMessage reads it.
		messages = getResources().getStringArray(i.getIntExtra("MessageType", -1) == 2
				? R.array.auto_messages_minutes : R.array.auto_messages_miles);
		String value = i.getStringExtra("TimeOrMileValue");
		String[] shown = new String[messages.length];
		for (int n = 0; n < messages.length; n++) {
			shown[n] = messages[n].replace("X", value);
		}

		ListView messageList = (ListView) findViewById(R.id.messageListView);
		messageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shown));
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendBack(SendTextMessage.AUTO_MESSAGE, messages[position]);
			}
		});

		final EditText message = (EditText) findViewById(R.id.message);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBack(SendTextMessage.NEW_MESSAGE, message.getText().toString().trim());
			}
		});
	}

	private void sendBack(int resultCode, String message) {
		setResult(resultCode, new Intent().putExtra(SendTextMessage.KEY_SELECTED_MESSAGE, message));
		finish();
	}
}
