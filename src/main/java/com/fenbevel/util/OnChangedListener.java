/*
 * Callback interface whose single method receives a boolean check state.
 */
package com.fenbevel.util;

public interface OnChangedListener {
   public void OnChanged(boolean checkState);
}
