// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

public class OSNotificationOpenResult
{
	public OSNotification notification;
	public OSNotificationAction action;

	OSNotificationOpenResult(OSNotification notification, OSNotificationAction action)
	{
		this.notification=notification;
		this.action=action;
	}
}
