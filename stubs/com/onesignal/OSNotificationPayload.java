// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload
{
	public String notificationID;
	public String title;
	public String body;
	public JSONObject additionalData;

	OSNotificationPayload(String notificationID, String title, String body, JSONObject additionalData)
	{
		this.notificationID=notificationID;
		this.title=title;
		this.body=body;
		this.additionalData=additionalData;
	}
}
