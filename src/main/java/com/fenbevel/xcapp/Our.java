/*
 * Displays the static "our" layout and creates a ToolUtil helper bound to this activity; it loads
 * no data.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.os.Bundle;

import com.fenbevel.util.ToolUtil;

public class Our extends Activity {
	ToolUtil util = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.our);
		util = new ToolUtil(this, this);
	}
}
