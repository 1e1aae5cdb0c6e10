/*
 * Configures a plain text field with the same styling steps as the autocomplete field: left,
 * vertically centred text, the shared background drawable, an asset font and equal padding from
 * one dimension resource. It differs in using white text and in asking the keyboard for multi-line
 * entry.
 */
package com.bradeto.georest.custom_view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.bradeto.georest.R;

public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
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
		this.setTextColor(context.getResources().getColor(android.R.color.white));
		// The IME multi-line flag lets the keyboard offer line breaks even though the field itself
		// is not set to multi-line.
		this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

	}

}
