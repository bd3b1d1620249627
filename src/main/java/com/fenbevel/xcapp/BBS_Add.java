/*
 * Lets a signed-in user write a community post with a title, text and up to six pictures, then
 * sends it to the server. Tapping a picture slot opens SelectPicPopupWindow with a request code
 * equal to the slot number. onActivityResult saves the returned bitmap as a JPEG in the cache
 * directory and stores its path in that slot's tag. The send button checks the input, shows a
 * progress dialog and starts a worker thread. The worker uploads each tagged picture, appends an
 * img tag for it to the text, posts the result, and reports back through numbered handler
 * messages; the imageFailed flag and the slot tags are the state it shares with the rest of the
 * screen.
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

// 小秘书-社区添加

public class BBS_Add extends Activity {

    ProgressDialog progressDialog;

    static String TAG = "Main";

    /**
     * Messages from the worker thread come back here, so dialog and alert calls run on the thread
     * that created the activity: 1 means success, 2 means failure, 3 hides the dialog and 4 shows
     * it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://提示
                    // Success dismisses the progress dialog and ends the screen with finish().
                    util.Alert("添加成功");
                    // progressDialog is non-null here because message 1 is only sent by the
                    // worker, which starts after ShowLoadingDialog has created the dialog.
                    progressDialog.dismiss();
                    finish();
                    break;
                case 2://提示
                    // Failure queues message 3 instead of dismissing directly, so the null and
                    // isShowing checks of case 3 apply; the dialog closes after the alert is
                    // raised.
                    handler.sendEmptyMessage(3);
                    util.Alert("添加失败，请检查网络并重试。");
                    break;
                case 3: //销毁
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;

                case 4: //显示
                    // Relies on ShowLoadingDialog having created the dialog before it sends 4.
                    progressDialog.show();
                    break;
            }
        }
    };

    /**
     * Created in onCreate; handler cases and click listeners call it for alerts.
     */
    ToolUtil util = null;
    boolean imageFailed = false; // set by SendImage when a chosen image was not uploaded

    /**
     * Each slot's tag holds the cached file path of its chosen picture, or stays null when none
     * was chosen; SendImage reads these tags.
     */
    ImageButton iv_image_1 = null, iv_image_2 = null, iv_image_3 = null, iv_image_4 = null, iv_image_5 = null, iv_image_6 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_add);

        util = new ToolUtil(this, this);

        xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this); //附上广播

        iv_image_1 = (ImageButton) findViewById(R.id.iv_image_1);
        iv_image_2 = (ImageButton) findViewById(R.id.iv_image_2);
        iv_image_3 = (ImageButton) findViewById(R.id.iv_image_3);
        iv_image_4 = (ImageButton) findViewById(R.id.iv_image_4);
        iv_image_5 = (ImageButton) findViewById(R.id.iv_image_5);
        iv_image_6 = (ImageButton) findViewById(R.id.iv_image_6);
        // Every slot shares the same listener logic, which turns the clicked view's id into
        // request code 1 to 6.
        iv_image_1.setOnClickListener(new SelectImageClick());
        iv_image_2.setOnClickListener(new SelectImageClick());
        iv_image_3.setOnClickListener(new SelectImageClick());
        iv_image_4.setOnClickListener(new SelectImageClick());
        iv_image_5.setOnClickListener(new SelectImageClick());
        iv_image_6.setOnClickListener(new SelectImageClick());

        ImageButton iv_addback = (ImageButton) findViewById(R.id.iv_addback);
        Button btn_addsend = (Button) findViewById(R.id.btn_addsend);
        ImageButton iv_selectimage = (ImageButton) findViewById(R.id.iv_selectimage);

        //返回
        iv_addback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //发帖
        btn_addsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked first; the user id sent with the post is read later from
                // PubUrl.user.
                if (!PubUrl.IsLogin) {
                    util.Alert("请先登录");
                    return;
                }

                final EditText txt_title = (EditText) findViewById(R.id.edit_title);
                final EditText txt_content = (EditText) findViewById(R.id.edit_content);
                final String title = txt_title.getText().toString().trim();
                // A StringBuffer is used because the worker thread appends the picture HTML to
                // this text after validation.
                final StringBuffer content = new StringBuffer(txt_content.getText().toString().trim());

                // Both values were trimmed, so a title or body of only spaces counts as empty.
                if (title.length() == 0 || content.length() == 0) {
                    util.Alert("标题或者内容不能为空");
                    return;
                }

                //判断敏感词汇
                try{
                    // Each keyword is a plain substring match, checked in the title before the
                    // body. An exception during the check, such as a null list, is swallowed, and
                    // the post goes ahead unchecked.
                    for (String s: PubUrl.KeyWords){
                        if(title.indexOf(s) > -1){
                            util.Alert("标题不能包含敏感词汇");
                            return;
                        }

                        if(content.toString().indexOf(s)>-1){
                            util.Alert("内容不能包含敏感词汇");
                            return;
                        }
                    }
                }catch (Exception ex){}


                // The dialog is requested before the worker starts, so it is queued ahead of any
                // result message.
                ShowLoadingDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is a field that outlives one attempt, so it must be cleared
                        // before each send.
                        imageFailed = false;
                        //添加图片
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
                        // One failed upload stops the post, and the user sees the failure alert
                        // instead.
                        if (imageFailed) {
                            handler.sendEmptyMessage(2);
                            return;
                        }

                        //添加帖子
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("title", title);
                        params.put("content", content.toString());
                        params.put("uid", PubUrl.user.getUser_id());
                        // The post type is always sent as "2".
                        params.put("types", "2");

                        try {
                            // A text-only request, so no file map is passed.
                            String Result = SocketUtil.post(PubUrl.AddNews, params, null);
                            JSONObject obj = new JSONObject(Result);
                            String code = obj.getString("code");
                            // Only a code of "200", in any letter case, counts as success; any
                            // other code falls through to the failure message below.
                            if (code.equalsIgnoreCase("200")) {
                                //添加成功
                                handler.sendEmptyMessage(1);
                                return;
                            }
                        } catch (Exception ex) {
                            handler.sendEmptyMessage(2);
                            return;
                        }

                        handler.sendEmptyMessage(2);
                    }

                }).start();
            }
        });

        //添加图片
        iv_selectimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes visible the two rows that hold the six picture slots.
                LinearLayout l1 = (LinearLayout) findViewById(R.id.addimage_1);
                LinearLayout l2 = (LinearLayout) findViewById(R.id.addimage_2);
                l1.setVisibility(View.VISIBLE);
                l2.setVisibility(View.VISIBLE);
            }
        });
    }

    //发送图片
    private String SendImage(Object Image_Path) {
        if (Image_Path == null) {
            return "";
        } else {
            String imgHtml = "";
            try {
                Map<String, File> files = new HashMap<String, File>();
                File img = new File(Image_Path.toString());
                files.put("img", img);

                // No text fields are sent; the picture goes under the part name "img".
                String Result = SocketUtil.post(PubUrl.AddImage, new HashMap<String, String>(), files);
                JSONObject obj1 = new JSONObject(Result);

                // 返回码
                String code = obj1.getString("code");
                if (code.equalsIgnoreCase("200")) {
                    imgHtml = "<img src=\"File/" + img.getName() + "\" />";
                }
            } catch (Exception e) {
            }
            // A successful upload always yields a non-empty tag, so an empty result means the
            // upload or the reply parsing failed.
            if (imgHtml.length() == 0) imageFailed = true;
            return imgHtml;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {

            Bitmap bitmap = null;
            String path = "";
            File tempFile = null;

            Uri mImageCaptureUri = data.getData();

            // Get image from gallery

            if (mImageCaptureUri != null) {

                try {

                    // If loading fails, bitmap stays null and nothing is saved or shown.
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), mImageCaptureUri);
                } catch (Exception e) {
                }
            }

            else {

                // Get image from camera

                Bundle extras = data.getExtras();

                if (extras != null) {
                    // When the result has no Uri, the bitmap is taken from the "data" extra
                    // instead.
                    bitmap = extras.getParcelable("data");
                }
            }
            // 保存到缓存目录

            if (bitmap != null) {

                FileOutputStream fos = null;
                try {

                    String CacheDirName = PubUrl.CachePath;
                    File dir = new File(CacheDirName);
                    if (!dir.exists()) {
                        // mkdir creates only the last directory level; if writing then fails, the
                        // exception is caught below.
                        dir.mkdir();

                    }

                    // The date and time down to the millisecond: 13:05:07.042 on Jan 2, 2024 gives
                    // 20240102130507042.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    // The millisecond timestamp gives each saved picture its own name, prefixed
                    // "AD".
                    String fn = "AD" + sdf.format(new Date()) + ".jpg";
                    tempFile = new File(CacheDirName, fn);

                    fos = new FileOutputStream(tempFile);
                    // Written as JPEG at quality 100, the highest setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    // path is set only after the write succeeds; if the write throws, it stays "".
                    path = tempFile.getPath();


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                //赋值

                if(requestCode==1){
                    //设置图片
                    iv_image_1.setImageBitmap(bitmap);
                    // The request code equals the slot number chosen in SelectImageClick, so the
                    // picture and its path land in the slot that was tapped; codes outside 1 to 6
                    // are ignored.
                    iv_image_1.setTag(path);
                }else if(requestCode==2){
                    //设置图片
                    iv_image_2.setImageBitmap(bitmap);
                    iv_image_2.setTag(path);
                }else if(requestCode==3){
                    //设置图片
                    iv_image_3.setImageBitmap(bitmap);
                    iv_image_3.setTag(path);
                }else if(requestCode==4){
                    //设置图片
                    iv_image_4.setImageBitmap(bitmap);
                    iv_image_4.setTag(path);
                }else if(requestCode==5){
                    //设置图片
                    iv_image_5.setImageBitmap(bitmap);
                    iv_image_5.setTag(path);
                }else if(requestCode==6){
                    //设置图片
                    iv_image_6.setImageBitmap(bitmap);
                    iv_image_6.setTag(path);
                }
            }
        }
    }


    //Loading
    private void ShowLoadingDialog() {
        // Created once and reused on later sends; a touch outside it does not close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("加载中....");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // The dialog is shown through message 4 rather than directly.
        handler.sendEmptyMessage(4);
    }
    private void DispLoadingDialog() {
        handler.sendEmptyMessage(3);
    }

    //根据id确定是哪个imageview
    class SelectImageClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The request code sent here is the slot number, which onActivityResult uses to choose
            // the button that receives the picture.
            if (v.getId() == R.id.iv_image_1) {
                startActivityForResult(
                        new Intent(BBS_Add.this, SelectPicPopupWindow.class), 1);
            } else if (v.getId() == R.id.iv_image_2) {
                startActivityForResult(
                        new Intent(BBS_Add.this, SelectPicPopupWindow.class), 2);
            } else if (v.getId() == R.id.iv_image_3) {
                startActivityForResult(
                        new Intent(BBS_Add.this, SelectPicPopupWindow.class), 3);
            } else if (v.getId() == R.id.iv_image_4) {
                startActivityForResult(
                        new Intent(BBS_Add.this, SelectPicPopupWindow.class), 4);
            } else if (v.getId() == R.id.iv_image_5) {
                startActivityForResult(
                        new Intent(BBS_Add.this, SelectPicPopupWindow.class), 5);
            } else if (v.getId() == R.id.iv_image_6) {
                startActivityForResult(
                        new Intent(BBS_Add.this, SelectPicPopupWindow.class), 6);
            }
        }
    }
}
