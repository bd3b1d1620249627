/*
 * Binds news items to rows with author, date, title, image and like count, and gives each row four
 * actions. Liking and bookmarking post to the server on a new thread and report the JSON reply
 * code with a toast posted back to the UI thread. Sharing fills one content object per platform
 * and opens the share panel, and tapping the row opens the forum detail screen. The constructor
 * registers share platforms through UMInit, and the actions cast the Context to Activity, so an
 * Activity must be passed in.
 */
package com.fenbevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.fenbevel.model.NewsDto;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.xcapp.BBS_Detail;
import com.fenbevel.xcapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsListAdapter extends BaseAdapter {
    private List<NewsDto> list ; 
    private LayoutInflater inflater = null;
    private Context context = null;
     /**
      * Created in UMInit and shared by all rows; each share click sets its media again before
      * opening the panel.
      */
     private UMSocialService mController;
    public NewsListAdapter(Context context, List<NewsDto> list){
        
        this.context = context;
        this.list = list; 
         inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE); 
         UMInit();
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
 
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Only the reference is swapped. Click handlers that read the field see the new list at click
     * time, while values captured during binding keep the old item.
     */
    public void refreshAdapter(List<NewsDto> list){
        
        this.list = list ;
        
        this.notifyDataSetChanged();
    }
 
    
    private class ViewHolder {
        TextView tv_name; 		 //显示每个栏目文本域
        TextView tv_date;
        TextView tv_title; 
        ImageView image;
        LinearLayout zan;
        LinearLayout shouc;
        LinearLayout fx;
        TextView tv_zancount;
    }
     
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        //通过ViewHolder显示数据
        if(convertView == null){
            convertView = inflater.inflate(R.layout.newslistitem, null);
            vh = new ViewHolder();
            
            vh.tv_name = (TextView)convertView.findViewById(R.id.news_name);
            vh.tv_date = (TextView)convertView.findViewById(R.id.news_date);
            vh.tv_title = (TextView)convertView.findViewById(R.id.news_title); 
            vh.tv_zancount = (TextView)convertView.findViewById(R.id.txt_zancount); 
            vh.fx = (LinearLayout)convertView.findViewById(R.id.fx);
            vh.image = (ImageView)convertView.findViewById(R.id.news_img);
            vh.zan = (LinearLayout)convertView.findViewById(R.id.zan);
            vh.shouc = (LinearLayout)convertView.findViewById(R.id.shouc);
            convertView.setTag(vh);//关联
        }else{
            vh = (ViewHolder)convertView.getTag();
        }   
        final NewsDto tb = list.get(position);
        vh.tv_name.setText(tb.getExt_uid());
        vh.tv_name.setTag(tb.getUid()); 
        vh.tv_date.setText(tb.getCreatedate());
        vh.tv_title.setText(tb.getTitle());
        vh.tv_title.setTag(tb.getID()); 
    	// The image URL is BaseUrl + /File/ + the image name; for example, a.jpg gives
    	// BaseUrl/File/a.jpg. The same string is stored in the image view's tag.
    	ImageLoader.getInstance().displayImage( PubUrl.BaseUrl+"/File/"+tb.getNews_img(),vh.image);
        vh.image.setTag(PubUrl.BaseUrl+"/File/" + tb.getNews_img());
        vh.tv_zancount.setText("赞"+tb.getZanCcount());
        // Liking does not require login: uid is sent only when PubUrl.user is set, while newsid is
        // always sent.
        vh.zan.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
	   					 // Each tap starts its own thread and request, so repeated taps send
	   					 // repeated likes. The like count shown in the row is not updated here.
	   					 new Thread(new Runnable() {
	                           public void run() {
	                               
	                               try
	                               {
		                              Map<String, String> params = new HashMap<String, String>();
		                              if(PubUrl.user!=null)
		                              {
		                            	  params.put("uid", PubUrl.user.getUser_id());
		                              }
		                              params.put("newsid", tb.getID()); 
		            	     			 // A failed post or a reply other than code 200 shows a
		            	     			 // failure toast; the success toast only follows a 200.
		            	     			 if (!new JSONObject(SocketUtil.post(PubUrl.NewsUp, params,null)).getString("code").equals("200")) throw new Exception();
		            	     			// Toast must be shown on the UI thread
		            	     			((Activity) context).runOnUiThread(new Runnable() {
		            	     				public void run() {
		            	     					Toast.makeText(context,
		            	     						"点赞成功", Toast.LENGTH_LONG).show();
		            	     				}
		            	     			});
	                               }catch(Exception e)
	                               {
	                               	((Activity) context).runOnUiThread(new Runnable() {
	                               		public void run() {
	                               			Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
	                               		}
	                               	});
	                               }}
	   					 }).start();
  			}
  		});
        
        vh.shouc.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				 // Unlike liking, bookmarking checks PubUrl.IsLogin first, because the request
  				 // reads PubUrl.user's id without a null check.
  				 if(!PubUrl.IsLogin)
 					{
 					 	Toast.makeText(context,
 	     				"请先登录", Toast.LENGTH_LONG).show();
 					}
 					else
 					{
 						
 	   					 new Thread(new Runnable() {
 	                           public void run() {
 	                               
 	                               try
 	                               {
 		                              // The fields are uid, newid (spelled differently from the
 		                              // like's newsid), ctype "add" and type "1". Any reply code
 		                              // other than 200, or any exception, shows the failure toast.
 		                              Map<String, String> params = new HashMap<String, String>(); 
 		                              params.put("uid", PubUrl.user.getUser_id());
 		                              params.put("newid", tb.getID());
 		                              params.put("ctype", "add");
 		                              params.put("type", "1");
 		            	     			 if (!new JSONObject(SocketUtil.post(PubUrl.SetFavous, params,null)).getString("code").equals("200")) throw new Exception();
 		            	     			// Toast must be shown on the UI thread
 		            	     			((Activity) context).runOnUiThread(new Runnable() {
 		            	     				public void run() {
 		            	     					Toast.makeText(context,
 		            	     						"收藏成功", Toast.LENGTH_LONG).show();
 		            	     				}
 		            	     			});
 	                               }catch(Exception e)
 	                               {
 	                               	((Activity) context).runOnUiThread(new Runnable() {
 	                               		public void run() {
 	                               			Toast.makeText(context, "收藏失败", Toast.LENGTH_LONG).show();
 	                               		}
 	                               	});
 	                               }}
 	   					 }).start();
 					}
  			}
  		});
        // Each tap rebuilds the content for every platform and registers it on the shared
        // mController. The text comes from tb, the item captured at bind time, while the link id
        // is read from the current list at position % size. After refreshAdapter, the two can come
        // from different items. With 5 items and position 2, the index stays 2, because getCount
        // keeps positions below the size.
        vh.fx.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {

  				//微信分享
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setShareContent(tb.getTitle());
                weixinContent.setTitle(tb.getTitle());
                // Link format is BaseUrl + /Wap/News.aspx?n= + id; for example, id 15 gives
                // BaseUrl/Wap/News.aspx?n=15. Every platform gets the same link.
                weixinContent.setTargetUrl(PubUrl.BaseUrl+"/Wap/News.aspx?n="+list.get(position%list.size()).getID());
                UMImage urlImage = new UMImage(context, R.drawable.fxicon);
                weixinContent.setShareMedia(urlImage);
                
                mController.setShareMedia(weixinContent);
                
                //朋友圈
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(tb.getTitle());
                //设置朋友圈title
                circleMedia.setTitle(tb.getTitle());
                circleMedia.setTargetUrl(PubUrl.BaseUrl+"/Wap/News.aspx?n="+list.get(position%list.size()).getID());
                circleMedia.setShareMedia(new UMImage(context, R.drawable.fxicon));
                mController.setShareMedia(circleMedia);
                
                //Qzone
                QZoneShareContent qzone = new QZoneShareContent();
                //设置分享文字
                qzone.setShareContent(tb.getTitle());
                //设置点击消息的跳转URL
                qzone.setTargetUrl(PubUrl.BaseUrl+"/Wap/News.aspx?n="+list.get(position%list.size()).getID());
                qzone.setTitle(tb.getTitle());
                mController.setShareMedia(qzone);
                
                //QQ
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent( tb.getTitle());
                //设置点击分享内容的跳转链接
                qqShareContent.setTargetUrl(PubUrl.BaseUrl+"/Wap/News.aspx?n="+list.get(position%list.size()).getID());
                qqShareContent.setTitle(tb.getTitle());
                mController.setShareMedia(qqShareContent);

                //腾讯微博
                TencentWbShareContent tencent = new TencentWbShareContent();

                // Tencent Weibo, mail, SMS and Sina get no separate link field here. For them, the
                // link is appended to the title after a full-width period.
                tencent.setShareContent(tb.getTitle()+"。"+PubUrl.BaseUrl+"/Wap/News.aspx?n="+list.get(position%list.size()).getID());
                mController.setShareMedia(tencent);

                //邮件
                MailShareContent mail = new MailShareContent();

                // The mail subject is a fixed string and does not depend on the item.
                mail.setTitle("share form umeng social sdk");
                mail.setShareContent(tb.getTitle()+"。"+PubUrl.BaseUrl+"/Wap/News.aspx?n="+list.get(position%list.size()).getID());
                mController.setShareMedia(mail);
               
           
                //短信
                SmsShareContent sms = new SmsShareContent();
                sms.setShareContent(tb.getTitle()+"。"+PubUrl.BaseUrl+"/Wap/News.aspx?n="+list.get(position%list.size()).getID());
                mController.setShareMedia(sms);
                SinaShareContent sinaContent = new SinaShareContent();
                //设置分享内容
                sinaContent.setShareContent(tb.getTitle()+"。"+PubUrl.BaseUrl+"/Wap/News.aspx?n="+list.get(position%list.size()).getID());
                mController.setShareMedia(sinaContent);
                
                // The cast throws ClassCastException if the adapter was built with a Context that
                // is not an Activity.
                mController.openShare((Activity) context, false);
  			}
  		});
        // A row tap opens BBS_Detail only when the id is not "#", not empty and not null. Both
        // string checks are written as literal.equals(id), so they cannot throw on a null id.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!("#").equals(list.get(position%list.size()).getID()) )
				{
					if((!"".equals(list.get(position%list.size()).getID())))
					{
						if(list.get(position%list.size()).getID()!=null)
						{ 
						  		Intent intent = new Intent(context,
										 BBS_Detail.class);
				  				Bundle b = new Bundle();
				  				b.putString("id",list.get(position%list.size()).getID());
				  				intent.putExtras(b);
				  				context.startActivity(intent);
						}
					} 
				}
				 
			}
        });
        return convertView;
    }
    /**
     * Sets the global SocializeConstants.APPKEY and registers QQ, QZone, WeChat, WeChat Moments,
     * SMS and email handlers. The two WeChat handlers differ only by setToCircle(true). The method
     * runs on every construction, so each new adapter registers the handlers again.
     */
    private void UMInit() {
        
        //配置APPKEY
        SocializeConstants.APPKEY = "YOUR_UMENG_APPKEY";

        // The share click later fills and opens this same service instance.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        
        //添加QQ/QZone平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity)context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        
        //添加微信、微信朋友圈平台
        UMWXHandler wxHandler = new UMWXHandler((Activity)context,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        //更换为自己的appid及 AppSecret
        UMWXHandler wxCircleHandler = new UMWXHandler((Activity)context,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        
        //添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        
        //添加邮箱
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
    }
}
