/*
 * Callback interface taking an activity result's request code, result code and Intent.
 */
package com.fenbevel.util;

import android.content.Intent;

public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
