package com.bradeto.georest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bradeto.georest.custom_view.CustomAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTheDestinationForm() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] fields = { R.id.addressLine1, R.id.addressLine2, R.id.city, R.id.state, R.id.country, R.id.zipcode };
		for (int id : fields) {
			View field = activity.findViewById(id);
			assertTrue(field instanceof CustomAutoCompleteTextView);
			assertEquals(View.VISIBLE, field.getVisibility());
		}
		assertTrue(activity.findViewById(R.id.proceed).isShown());
	}
}
