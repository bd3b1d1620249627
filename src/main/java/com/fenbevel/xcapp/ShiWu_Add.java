/*
 * Lets a logged-in user compose a post with a title, body and up to six pictures, then sends it to
 * the server. Each picture button opens SelectPicPopupWindow with its slot number as the request
 * code. onActivityResult saves the returned bitmap as a JPEG in PubUrl.CachePath and stores the
 * file path in that button's tag. On send, a worker thread uploads each tagged file, appends an
 * img tag to the body for each upload that succeeds, and posts the whole entry. It reports the
 * result to the handler, which shows or hides the progress dialog and closes the screen on
 * success.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShiWu_Add extends Activity {
	static String TAG = "Main";
	/**
	 * The handler is built in a field initializer on the main thread, so handleMessage runs there
	 * and may touch views. The worker thread and ShowLoadingDialog reach the UI only through these
	 * codes: 1 is success, 2 is failure, 3 hides the dialog and 4 shows it.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				util.Alert("添加成功");
				finish();
				break;
			case 2:
				// Failure queues message 3 so the spinner is hidden after this alert, and the form
				// stays filled so the user can send again.
				handler.sendEmptyMessage(3);
				util.Alert("添加失败，请检查网络并重试。");
				break;
			case 3: {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
				break;
			case 4:
				// Reached only after ShowLoadingDialog has created progressDialog.
				progressDialog.show();
				break;
			}
		}
	};
	ToolUtil util = null;
	/**
	 * Each tag holds the saved JPEG path for its slot once a picture is picked and stays null
	 * otherwise; SendImage reads it from the worker thread.
	 */
	ImageButton iv_image_1 = null;
	ImageButton iv_image_2 = null;
	ImageButton iv_image_3 = null;
	ImageButton iv_image_4 = null;
	ImageButton iv_image_5 = null;
	ImageButton iv_image_6 = null;
	/**
	 * Created on first use by ShowLoadingDialog and reused for later sends.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shiwu_add);
		util = new ToolUtil(this, this);
		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);

		iv_image_1 = (ImageButton) findViewById(R.id.iv_image_1);
		iv_image_2 = (ImageButton) findViewById(R.id.iv_image_2);
		iv_image_3 = (ImageButton) findViewById(R.id.iv_image_3);
		iv_image_4 = (ImageButton) findViewById(R.id.iv_image_4);
		iv_image_5 = (ImageButton) findViewById(R.id.iv_image_5);
		iv_image_6 = (ImageButton) findViewById(R.id.iv_image_6);

		iv_image_1.setOnClickListener(new SelectImageClick());
		iv_image_2.setOnClickListener(new SelectImageClick());
		iv_image_3.setOnClickListener(new SelectImageClick());
		iv_image_4.setOnClickListener(new SelectImageClick());
		iv_image_5.setOnClickListener(new SelectImageClick());
		iv_image_6.setOnClickListener(new SelectImageClick());

		ImageButton iv_addback = (ImageButton) findViewById(R.id.iv_addback);
		final Button btn_addsend = (Button) findViewById(R.id.btn_addsend);
		ImageButton iv_selectimage = (ImageButton) findViewById(R.id.iv_selectimage);

		iv_addback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_addsend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked first because the post carries PubUrl.user's id.
				if (!PubUrl.IsLogin) {
					util.Alert("请先登录");
				} else {
					final EditText txt_title = (EditText) findViewById(R.id.edit_title);
					final EditText txt_content = (EditText) findViewById(R.id.edit_content);
					final String title = txt_title.getText().toString().trim();
					// A StringBuffer lets the worker thread append the uploaded image tags through
					// this final reference.
					final StringBuffer content = new StringBuffer(txt_content.getText().toString().trim());
					// Both fields are trimmed first, so input made only of whitespace counts as
					// empty.
					if (title.length() == 0 || content.length() == 0) {
						util.Alert("标题或者内容不能为空");
						return;
					}
					// Each keyword is tested as a plain substring of the title and then the body.
					// An exception thrown during the check is swallowed, and the send goes on.
					try {
						for (String word : PubUrl.KeyWords) {
							if (title.indexOf(word) > -1) {
								util.Alert("标题不能包含敏感词汇");
								return;
							}
							if (content.toString().indexOf(word) > -1) {
								util.Alert("内容不能包含敏感词汇");
								return;
							}
						}
					} catch (Exception ex) {

					}
					ShowLoadingDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Uploads run one after another in slot order, so the tags land at the
							// end of the body in order 1 to 6. An empty slot or a failed upload
							// adds nothing, so pictures in slots 2 and 5 alone yield body + tag2 +
							// tag5.
							String imgHtml = SendImage(iv_image_1.getTag());
							content.append(imgHtml);

							imgHtml = SendImage(iv_image_2.getTag());
							content.append(imgHtml);

							imgHtml = SendImage(iv_image_3.getTag());
							content.append(imgHtml);

							imgHtml = SendImage(iv_image_4.getTag());
							content.append(imgHtml);

							imgHtml = SendImage(iv_image_5.getTag());
							content.append(imgHtml);

							imgHtml = SendImage(iv_image_6.getTag());
							content.append(imgHtml);

							Map<String, String> params = new HashMap<String, String>();
							params.put("title", title);
							params.put("content", content.toString());
							params.put("uid", PubUrl.user.getUser_id());
							params.put("types", "3");
							try {
								// The send counts as a success only when the JSON reply has code
								// "200". A different code, a parse error or a network exception
								// falls through to message 2.
								String Result = SocketUtil.post(PubUrl.AddNews, params, null);
								JSONObject obj = new JSONObject(Result);
								String value = obj.getString("code");
								if (value.equalsIgnoreCase("200")) {
									handler.sendEmptyMessage(1);
									return;
								}
							} catch (Exception ex) {
							}
							handler.sendEmptyMessage(2);
						}
					}).start();
				}
			}
		});

		// Reveals the two rows that hold the six picture slots.
		iv_selectimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout addImage1 = (LinearLayout) findViewById(R.id.addimage_1);
				LinearLayout addImage2 = (LinearLayout) findViewById(R.id.addimage_2);
				addImage1.setVisibility(View.VISIBLE);
				addImage2.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Uploads the file named by a slot's tag under the form field "img" with no text fields, and
	 * returns img markup to embed in the body. It returns an empty string for a null tag or any
	 * failure. For example, tag "/cache/AD1.jpg" with reply code "200" returns <img
	 * src="File/AD1.jpg" />, a path that keeps only the file name and that ShiWu_Detail resolves
	 * against PubUrl.BaseUrl.
	 */
	private String SendImage(Object obj) {
		String value = "";
		if (obj == null)
			return "";
		try {
			Map<String, File> params = new HashMap<String, File>();
			File f = new File(obj.toString());
			params.put("img", f);
			String Result = SocketUtil.post(PubUrl.AddImage, new HashMap<String, String>(), params);
			JSONObject objJson = new JSONObject(Result);
			value = objJson.getString("code");
			if (value.equalsIgnoreCase("200"))
				return "<img src=\"File/" + f.getName() + "\" />";
		} catch (Exception ex) {
		}
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent means nothing was returned, so the slot is left unchanged.
		if (data == null)
			return;
		Bitmap image = null;
		String path = "";
		// Two result shapes are handled: a content URI, which is decoded to a full bitmap, or a
		// bitmap carried in the "data" extra.
		Uri mImageCaptureUri = data.getData();
		if (mImageCaptureUri != null) {
			try {
				image = MediaStore.Images.Media
						.getBitmap(this.getContentResolver(), mImageCaptureUri);
			} catch (Exception e) {
			}
		} else {
			Bundle extras = data.getExtras();
			if (extras != null) {
				image = extras.getParcelable("data");
			}
		}
		// 保存图片
		if (image != null) {
			FileOutputStream fos = null;
			try {
				String saveDir = PubUrl.CachePath;
				File dir = new File(saveDir);
				if (!dir.exists())
					dir.mkdirs();
				// The name holds the date and time down to the millisecond, e.g. 09:15:07.042 on a
				// day gives "AD<yyyyMMdd>091507042.jpg".
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				String fileName = "AD" + formatter.format(new Date()) + ".jpg";
				File file = new File(saveDir, fileName);
				fos = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				// Set only after the JPEG is written; if saving fails, path stays empty but the
				// bitmap is still shown below.
				path = file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// 切换显示
			if (requestCode == 1) {
				iv_image_1.setImageBitmap(image);
				iv_image_1.setTag(path);
			} else if (requestCode == 2) {
				iv_image_2.setImageBitmap(image);
				iv_image_2.setTag(path);
			} else if (requestCode == 3) {
				iv_image_3.setImageBitmap(image);
				iv_image_3.setTag(path);
			} else if (requestCode == 4) {
				iv_image_4.setImageBitmap(image);
				iv_image_4.setTag(path);
			} else if (requestCode == 5) {
				iv_image_5.setImageBitmap(image);
				iv_image_5.setTag(path);
			} else if (requestCode == 6) {
				iv_image_6.setImageBitmap(image);
				iv_image_6.setTag(path);
			}
		}
	}

	/**
	 * Maps each picture button to request codes 1 to 6, which onActivityResult uses to choose the
	 * slot to fill.
	 */
	class SelectImageClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_image_1) {
				Intent intent = new Intent(ShiWu_Add.this, SelectPicPopupWindow.class);
				startActivityForResult(intent, 1);
			} else if (v.getId() == R.id.iv_image_2) {
				Intent intent = new Intent(ShiWu_Add.this, SelectPicPopupWindow.class);
				startActivityForResult(intent, 2);
			} else if (v.getId() == R.id.iv_image_3) {
				Intent intent = new Intent(ShiWu_Add.this, SelectPicPopupWindow.class);
				startActivityForResult(intent, 3);
			} else if (v.getId() == R.id.iv_image_4) {
				Intent intent = new Intent(ShiWu_Add.this, SelectPicPopupWindow.class);
				startActivityForResult(intent, 4);
			} else if (v.getId() == R.id.iv_image_5) {
				Intent intent = new Intent(ShiWu_Add.this, SelectPicPopupWindow.class);
				startActivityForResult(intent, 5);
			} else if (v.getId() == R.id.iv_image_6) {
				Intent intent = new Intent(ShiWu_Add.this, SelectPicPopupWindow.class);
				startActivityForResult(intent, 6);
			}
		}
	}

	/**
	 * Creates the dialog once and then shows it through message 4 instead of calling show
	 * directly.
	 */
	private void ShowLoadingDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(4);
	}

	/**
	 * Hides the dialog through message 3.
	 */
	private void DispLoadingDialog() {
		handler.sendEmptyMessage(3);
	}

}
