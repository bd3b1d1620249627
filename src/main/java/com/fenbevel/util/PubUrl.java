/*
 * Holds the app's shared configuration as static fields. These are server endpoints built by
 * appending a Method query to BaseUrl, share-page prefixes that take a value appended at the end,
 * storage directories under external storage, and global flags plus the logged-in user. Every
 * field is public, static and not final, so any code can read or reassign it. The derived strings
 * are computed once, when the class is initialised, so reassigning BaseUrl afterwards leaves every
 * endpoint pointing at the old base.
 */
package com.fenbevel.util;

import android.os.Environment;

import com.fenbevel.model.Users;

public class PubUrl {
	/**
	 * This is the base for every endpoint and share prefix below. Any new value must be assigned
	 * before this class is first used, since the concatenations copy it at that moment.
	 */
	public static String BaseUrl="http://radio-api.example";
	/**
	 * Each endpoint uses the same page and differs only in the Method value, which does not always
	 * match the field name.
	 */
	public static String UserLogin=BaseUrl+"/API/index.aspx?Method=UserLogin";//用户登陆地址
	public static String Sign=BaseUrl+"/API/index.aspx?Method=Sign";//用户签到
	public static String UserReg=BaseUrl+"/API/index.aspx?Method=UserReg";//用户注册地址
	public static String UserValidate=BaseUrl+"/API/index.aspx?Method=UserValidate";//用户验证地址
	public static String GetUser=BaseUrl+"/API/index.aspx?Method=GetUser";//获取个人信息
	public static String UserUpdate=BaseUrl+"/API/index.aspx?Method=UserUpdate";//更新个人信息
	public static String GetUserFocus=BaseUrl+"/API/index.aspx?Method=GetUserFocus";//获取用户关注频道
	public static String AddUserFocus=BaseUrl+"/API/index.aspx?Method=AddUserFocus";//添加用户关注频道
	public static String UserFocus=BaseUrl+"/API/index.aspx?Method=UserFocus";//判断用户是否关注频道
	public static String DelUserFocus=BaseUrl+"/API/index.aspx?Method=DelUserFocus";//删除用户关注频道
	public static String TopicUp=BaseUrl+"/API/index.aspx?Method=TopicUp";//帖子网评
	public static String MenuUp=BaseUrl+"/API/index.aspx?Method=MenuUp";//菜谱网评上升
	public static String MenuDown=BaseUrl+"/API/index.aspx?Method=MenuDown";//菜谱网评下降
	public static String Act_Pic=BaseUrl+"/API/index.aspx?Method=Act_Pic";//活动图片
	public static String News=BaseUrl+"/API/index.aspx?Method=News";//新闻速递地址
	public static String AddNews=BaseUrl+"/API/index.aspx?Method=AddNews";//新闻爆料地址
	public static String AddImage=BaseUrl+"/API/index.aspx?Method=AddImage";//新闻附属图片地址
	public static String NewsUp=BaseUrl+"/API/index.aspx?Method=NewsUp";//新闻网评地址
	public static String NewsCount=BaseUrl+"/API/index.aspx?Method=NewsCount";//新闻网评总数
	public static String NewsDet=BaseUrl+"/API/index.aspx?Method=NewsDet";//新闻详细地址
	public static String NewsComm=BaseUrl+"/API/index.aspx?Method=NewsComm";//新闻评论
	public static String ActiveDet=BaseUrl+"/API/index.aspx?Method=ActiveDet";//活动详细地址
	public static String Live=BaseUrl+"/API/index.aspx?Method=Live";//直播地址
	public static String TempLive=BaseUrl+"/API/index.aspx?Method=TempLive";//临时直播地址
	public static String NowLive=BaseUrl+"/API/index.aspx?Method=NowLive";//最新直播地址
	public static String PubMessage=BaseUrl+"/API/index.aspx?Method=PubMessage";//公共消息地址
	public static String PerMessage=BaseUrl+"/API/index.aspx?Method=PerMessage";//个人消息地址
	public static String SendMessage=BaseUrl+"/API/index.aspx?Method=SendMessage";//发送消息地址
	public static String DelMessage=BaseUrl+"/API/index.aspx?Method=DelMessage";//删除消息地址
	public static String EmailList=BaseUrl+"/API/index.aspx?Method=EmailList";//邮件列表
	public static String DelEmail=BaseUrl+"/API/index.aspx?Method=DelEmail";//删除邮件
	public static String ModifyEmail=BaseUrl+"/API/index.aspx?Method=ModifyEmail";//处理邮件
	public static String OpenBBS=BaseUrl+"/API/index.aspx?Method=OpenBBS";//是否开通社区
	public static String GetVersion=BaseUrl+"/API/index.aspx?Method=GetVersion";//获取版本和相应更新操作
	public static String Topic=BaseUrl+"/API/index.aspx?Method=Topic";//主题地址
	public static String UpTopic=BaseUrl+"/API/index.aspx?Method=UpTopic";//上传主题地址
	public static String Other=BaseUrl+"/API/index.aspx?Method=Other";//其他
	public static String TopicDetail=BaseUrl+"/API/index.aspx?Method=TopicDetail";//聊吧地址
	public static String GetChannelTopicDetailList=BaseUrl+"/API/index.aspx?Method=GetChannelTopicDetailList";//获取频道下话题列表
	public static String DTopic=BaseUrl+"/API/index.aspx?Method=DTopic";//删除聊吧地址
	public static String GetTopicDetail=BaseUrl+"/API/index.aspx?Method=GetTopicDetail";//话题列表里分享用到的
	public static String TopicComment=BaseUrl+"/API/index.aspx?Method=TopicComment";//添加评论时判断回复人
	public static String GetTopicComm=BaseUrl+"/API/index.aspx?Method=GetTopicComm";//评论列表
	/**
	 * AddTopicComment and AddComm carry the same comment but request different Method values.
	 */
	public static String AddTopicComment=BaseUrl+"/API/index.aspx?Method=AddTopicComment";//主题评论
	public static String AddComm=BaseUrl+"/API/index.aspx?Method=AddComm";//主题评论
	public static String GetPwd=BaseUrl+"/API/index.aspx?Method=GetPwd";//获取密码
	public static String UpdatePwd=BaseUrl+"/API/index.aspx?Method=UpdatePwd";//修改密码
	public static String SendMsg=BaseUrl+"/API/index.aspx?Method=SendMsg";//发送验证码
	public static String GetChannel=BaseUrl+"/API/index.aspx?Method=GetChannel";//频道表
	public static String SetFavous=BaseUrl+"/API/index.aspx?Method=SetFavous";//添加收藏
	/**
	 * These three prefixes end in "=", so the value for the news item, channel or topic is
	 * appended directly to form the share link.
	 */
	public static String ShareNewsApp=BaseUrl+"/Wap/News.aspx?n=";//分享app新闻地址
	public static String ShareLiveApp=BaseUrl+"/Wap/Channel.aspx?t=and&p=";//分享app频道(节目，主持人)地址
	public static String ShareTopicApp=BaseUrl+"/Wap/Topic.aspx?t=";//分享app话题地址
	public static String GetAdvs=BaseUrl+"/API/index.aspx?Method=GetAdvs";
	/**
	 * The field is named GetDisWord, but the request uses Method=DisWord.
	 */
	public static String GetDisWord=BaseUrl+"/API/index.aspx?Method=DisWord";//获取系统被过滤词
	public static String GetAppType=BaseUrl+"/API/index.aspx?Method=GetAppType";//论坛分类
	public static String GetAppTypeList=BaseUrl+"/API/index.aspx?Method=GetAppTypeList";//论坛分类所对应栏目
	public static String GetTopicUPD=BaseUrl+"/API/index.aspx?Method=GetTopicUPD";//获取时间，对话题进行更新处理
	public static String GetTopicINDEX=BaseUrl+"/API/index.aspx?Method=GetTopicINDEX";//获取时间，对话题进行更新处理(分类)
	public static String GetTopicType=BaseUrl+"/API/index.aspx?Method=GetTopicType";//获取话题帖子类型
	public static String GetUserExtion=BaseUrl+"/API/index.aspx?Method=GetUserExtion";//获取用户扩展信息
	/**
	 * This sends Method=TopicListDetail, not GetTopicListDetail, and it is separate from
	 * TopicDetail and GetTopicDetail above.
	 */
	public static String GetTopicListDetail=BaseUrl+"/API/index.aspx?Method=TopicListDetail";//获取话题详情
	/**
	 * Resolved once, at class load, from the external storage root, with a trailing slash so the
	 * paths below can append plain folder names.
	 */
	public static String BasePath = Environment.getExternalStorageDirectory()+"/xcapp/";//基地址
	public static String LoadPath = BasePath+"update/";//执行更新程序地址
	public static String CachePath = BasePath+"cache/";//缓存地址
	public static String LogPath = BasePath+"/error/Error.log"; 
	/**
	 * Nested inside LoadPath, which gives BasePath followed by update/startapp/.
	 */
	public static String AppPath = LoadPath+"startapp/";  
	/**
	 * Mutable global state shared by the whole app. The defaults are: forum hidden, not logged in,
	 * and Wi-Fi assumed on.
	 */
	public static boolean ShowBBS=false;//判断是否显示论坛
	public static boolean IsLogin=false;//判断用户是否登陆
	public static boolean IsWiFi=true;//判断是否wifi
	public static boolean WiFiStatus=true;//判断是否设置wifi联网
	/**
	 * Null by default; it holds the logged-in user's data once assigned.
	 */
	public static Users user=null;//用户登陆的信息
	/**
	 * Starts as an empty array rather than null, so a loop over it runs zero times until words are
	 * assigned.
	 */
	public static String[] KeyWords=new String[]{};  //过滤词
	
}
