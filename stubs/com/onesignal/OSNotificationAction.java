// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

public class OSNotificationAction
{
	public enum ActionType { Opened, ActionTaken }

	public ActionType type;
	public String actionID;

	OSNotificationAction(ActionType type, String actionID)
	{
		this.type=type;
		this.actionID=actionID;
	}
}
