// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

public class OSPermissionSubscriptionState
{
	private final OSPermissionState permissionStatus;
	private final OSSubscriptionState subscriptionStatus;

	OSPermissionSubscriptionState(OSPermissionState permissionStatus, OSSubscriptionState subscriptionStatus)
	{
		this.permissionStatus=permissionStatus;
		this.subscriptionStatus=subscriptionStatus;
	}

	public OSPermissionState getPermissionStatus(){ return permissionStatus; }
	public OSSubscriptionState getSubscriptionStatus(){ return subscriptionStatus; }
}
