/*
 * Shows the ewm layout and creates a ToolUtil bound to this activity; the class does nothing else.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.os.Bundle;

import com.fenbevel.util.ToolUtil;

public class ErWeiMa extends Activity {

	ToolUtil util = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ewm);
		util = new ToolUtil(this, this);

	}

}
