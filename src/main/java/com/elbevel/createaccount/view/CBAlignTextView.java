/*
 * A TextView subclass that adds no behaviour. Its three constructors pass straight through for
 * creation in code, XML inflation and styled inflation.
 */
package com.elbevel.createaccount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// text view for the member qualification standard (plain TextView)
public class CBAlignTextView extends TextView {

	public CBAlignTextView(Context context) {
		super(context);
	}

	public CBAlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CBAlignTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
