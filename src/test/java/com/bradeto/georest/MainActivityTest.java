/*
 * Robolectric checks of MainActivity's layout. The six destination fields must be visible
 * CustomAutoCompleteTextView instances, with proceed shown. On an xhdpi screen, a form field and a
 * CustomEditText from the automatic_message layout must both carry the padding_address_box value
 * as their top padding and take text input.
 */
package com.bradeto.georest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bradeto.georest.custom_view.CustomAutoCompleteTextView;
import com.bradeto.georest.custom_view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

	/** On a dense screen both custom fields are padded once by density and take text. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void customFieldsArePaddedOnceAndTakeText() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView city = (TextView) activity.findViewById(R.id.city);
		// Inflated without a parent only so the custom field can be inspected.
		TextView message = (TextView) LayoutInflater.from(activity).inflate(R.layout.automatic_message, null)
				.findViewById(R.id.message);
		assertTrue(message instanceof CustomEditText);
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.padding_address_box);
		// At xhdpi the dimension resolves to 8 pixels; padding scaled a second time would not
		// equal it.
		assertEquals(8, padding);
		for (TextView field : new TextView[] { city, message }) {
			assertEquals(padding, field.getPaddingTop());
			// Only the input class is compared, with the flag bits masked off.
			assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
		}
	}
}
