// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

public class OSNotification
{
	public int androidNotificationId;
	public OSNotificationPayload payload;

	OSNotification(int androidNotificationId, OSNotificationPayload payload)
	{
		this.androidNotificationId=androidNotificationId;
		this.payload=payload;
	}
}
