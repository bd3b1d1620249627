/*
 * Callback interface whose single method receives a ChatEmoji through OnClick.
 */
package com.fenbevel.util;

import com.fenbevel.model.ChatEmoji;

public interface OnFaceClickListener {
   public void OnClick(ChatEmoji emoji);
}
