// Stand-in for the Umeng push SDK's registration callback (com.umeng.message.IUmengRegisterCallback).
// The real SDK reports the device token its servers hand out; the stand-in PushAgent has no server
// and reports a failure.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String code, String message);
}
