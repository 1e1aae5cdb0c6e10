/*
 * Hosts the destination form fragment and checks location availability on every resume.
 */
package com.bradeto.georest;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The launcher: shows the destination form, NewAddress.
 */
public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// After a restore, the fragment manager already holds the form, so adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new NewAddress()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new CheckConnectionAndService(this).checkForLocationService();
	}
}
