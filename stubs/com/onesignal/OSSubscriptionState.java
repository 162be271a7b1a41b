// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

public class OSSubscriptionState
{
	private final boolean subscribed;
	private final boolean userSubscriptionSetting;
	private final String pushToken;
	private final String userId;

	OSSubscriptionState(boolean subscribed, boolean userSubscriptionSetting, String pushToken, String userId)
	{
		this.subscribed=subscribed;
		this.userSubscriptionSetting=userSubscriptionSetting;
		this.pushToken=pushToken;
		this.userId=userId;
	}

	public boolean getSubscribed(){ return subscribed; }
	public boolean getUserSubscriptionSetting(){ return userSubscriptionSetting; }
	public String getPushToken(){ return pushToken; }
	public String getUserId(){ return userId; }
}
