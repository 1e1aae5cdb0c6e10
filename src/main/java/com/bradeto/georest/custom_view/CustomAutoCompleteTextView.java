/*
 * Sets up a text field with type-ahead suggestions so each instance gets the same look: left,
 * vertically centred text, a fixed background drawable, a font loaded from app assets, equal
 * padding on all sides, yellow text, and single-line input that capitalises sentences.
 */
package com.bradeto.georest.custom_view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;

import com.bradeto.georest.R;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * This two-argument constructor is the only one declared, and it is the one layout inflation
	 * calls with the XML attributes.
	 */
	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		this.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.edittext_background));

		@SuppressWarnings("deprecation")
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/DINVK-Medium_9.ttf");
		this.setTypeface(tf);
		float d = getResources().getDimension(R.dimen.padding_address_box);
		// getDimension already gives pixels for this screen's density.
		int pixels = (int) d;
		this.setPadding(pixels, pixels, pixels, pixels);
		this.setTextColor(context.getResources().getColor(R.color.yellow));
		this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

	}

}
