package com.zenmerex.usemap;

import android.app.Dialog;
import android.content.Context;

/** The dialog that EachRankingsActivity declares. */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}
}
