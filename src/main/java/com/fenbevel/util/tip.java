package com.fenbevel.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenbevel.xcapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全屏查看图片的对话框：显示 url 指向的图片，点“关闭”或图片关闭。
 */
public class tip extends Dialog {

	public tip(Context context, String url) {
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.showimage);
		ImageView Iv_ShowImage = (ImageView) findViewById(R.id.Iv_ShowImage);
		Button Btn_Close = (Button) findViewById(R.id.Btn_Close);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		Btn_Close.setOnClickListener(close);
		Iv_ShowImage.setOnClickListener(close);
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		imageLoader.displayImage(url, Iv_ShowImage);
	}
}
