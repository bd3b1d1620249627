// Stand-in for the Umeng share SDK's settings holder (com.umeng.socialize.common.SocializeConstants).
// The real SDK sends the app key to Umeng's servers; the stand-in only keeps what the app set.
package com.umeng.socialize.common;

public class SocializeConstants {
	public static String APPKEY;
}
