/*
 * A Button subclass that only passes a Context to the Button constructor and adds no behaviour of
 * its own.
 */
package com.dorlabex.goldtrade.views;

import android.content.Context;
import android.widget.Button;

public class CheckBox extends Button {

	public CheckBox(Context context) {
		super(context);
	}

}
