// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
// It does the SDK's work on the device: registration, subscription state, tags, and showing and
// opening the notifications that the push side delivers (deliverNotification, openNotification).
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal
{
	public enum OSInFocusDisplayOption { None, Notification }

	public interface NotificationReceivedHandler
	{
		void notificationReceived(OSNotification notification);
	}

	public interface NotificationOpenedHandler
	{
		void notificationOpened(OSNotificationOpenResult result);
	}

	public static class Builder
	{
		public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler)
		{
			receivedHandler=handler;
			return this;
		}

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler)
		{
			openedHandler=handler;
			return this;
		}

		public Builder inFocusDisplaying(OSInFocusDisplayOption option)
		{
			setInFocusDisplaying(option);
			return this;
		}

		public Builder unsubscribeWhenNotificationsAreDisabled(boolean set)
		{
			unsubscribeWhenDisabled=set;
			return this;
		}

		/** Gets no app ID, so it registers nothing. */
		public void init()
		{
			// Here init only recomputes the subscription state, unlike the SDK, whose init reads
			// the app ID from the app's manifest and registers with it.
			stateChanged();
		}
	}

	private static final String CHANNEL="onesignal";

	private static Context context;
	private static NotificationReceivedHandler receivedHandler;
	private static NotificationOpenedHandler openedHandler;
	private static OSInFocusDisplayOption inFocusDisplay;
	private static boolean unsubscribeWhenDisabled;
	private static boolean userSubscription;
	private static boolean vibrate;
	private static boolean sound;
	private static String appId;
	private static String userId;
	private static String pushToken;
	private static List<OSSubscriptionObserver> observers;
	private static OSSubscriptionState lastState;
	private static JSONObject tags;
	private static int lastAndroidId;

	static
	{
		reset();
	}

	/** Forgets all, as a new install of the app; for tests. */
	public static void reset()
	{
		context=null;
		receivedHandler=null;
		openedHandler=null;
		inFocusDisplay=OSInFocusDisplayOption.Notification;
		unsubscribeWhenDisabled=false;
		userSubscription=true;
		vibrate=true;
		sound=true;
		appId=null;
		userId=null;
		pushToken=null;
		observers=new ArrayList<OSSubscriptionObserver>();
		lastState=new OSSubscriptionState(false, true, null, null);
		tags=new JSONObject();
		lastAndroidId=0;
	}

	public static Builder startInit(Context ctx)
	{
		context=ctx.getApplicationContext();
		return new Builder();
	}

	/** A non-blank app ID registers the device for that app, with a new user ID and push token. */
	public static void init(Context ctx, String googleProjectNumber, String oneSignalAppId)
	{
		context=ctx.getApplicationContext();
		if (oneSignalAppId!=null&&oneSignalAppId.trim().length()>0&&!oneSignalAppId.equals(appId))
		{
			appId=oneSignalAppId;
			userId=UUID.randomUUID().toString();
			pushToken=UUID.randomUUID().toString();
		}
		stateChanged();
	}

	public static void addSubscriptionObserver(OSSubscriptionObserver observer)
	{
		observers.add(observer);
	}

	public static void removeSubscriptionObserver(OSSubscriptionObserver observer)
	{
		observers.remove(observer);
	}

	public static void setSubscription(boolean enable)
	{
		userSubscription=enable;
		stateChanged();
	}

	public static void setInFocusDisplaying(OSInFocusDisplayOption option)
	{
		inFocusDisplay=option;
	}

	public static void enableVibrate(boolean enable)
	{
		vibrate=enable;
	}

	public static void enableSound(boolean enable)
	{
		sound=enable;
	}

	public static void sendTag(String key, String value)
	{
		try
		{
			// Tags are only held in memory here, whereas the SDK sends them to OneSignal's server;
			// an empty value is also stored here, while the SDK deletes a tag that is set to an
			// empty string.
			tags.put(key, value);
		}
		catch (JSONException e)
		{
			Log.e("OneSignal", "sendTag", e);
		}
	}

	public static void sendTags(String jsonString)
	{
		try
		{
			JSONObject json=new JSONObject(jsonString);
			for (Iterator<String> keys=json.keys(); keys.hasNext();)
			{
				String key=keys.next();
				tags.put(key, json.get(key));
			}
		}
		catch (JSONException e)
		{
			Log.e("OneSignal", "sendTags: not a JSON object", e);
		}
	}

	/** The tags held for the user. */
	public static JSONObject getSentTags()
	{
		return tags;
	}

	public static OSPermissionSubscriptionState getPermissionSubscriptionState()
	{
		return new OSPermissionSubscriptionState(new OSPermissionState(notificationsEnabled()), currentState());
	}

	/** The push side: delivers a notification to the device, and shows it while the in-focus option is Notification. */
	public static OSNotification deliverNotification(String id, String title, String body, JSONObject additionalData)
	{
		OSNotification notification=new OSNotification(++lastAndroidId, new OSNotificationPayload(id, title, body, additionalData));
		if (receivedHandler!=null)
			receivedHandler.notificationReceived(notification);
		if (inFocusDisplay==OSInFocusDisplayOption.Notification&&context!=null)
		{
			NotificationManager manager=context.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			manager.notify(notification.androidNotificationId, new Notification.Builder(context, CHANNEL)
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(title)
					.setContentText(body)
					.setDefaults((vibrate ? Notification.DEFAULT_VIBRATE : 0)|(sound ? Notification.DEFAULT_SOUND : 0))
					.build());
		}
		return notification;
	}

	/** The user opens the notification, by one of its buttons where actionID is given. */
	public static void openNotification(OSNotification notification, String actionID)
	{
		OSNotificationAction.ActionType type=actionID!=null ? OSNotificationAction.ActionType.ActionTaken : OSNotificationAction.ActionType.Opened;
		if (openedHandler!=null)
			openedHandler.notificationOpened(new OSNotificationOpenResult(notification, new OSNotificationAction(type, actionID)));
	}

	private static boolean notificationsEnabled()
	{
		return context!=null&&context.getSystemService(NotificationManager.class).areNotificationsEnabled();
	}

	private static OSSubscriptionState currentState()
	{
		boolean subscribed=pushToken!=null&&userSubscription&&(notificationsEnabled()||!unsubscribeWhenDisabled);
		return new OSSubscriptionState(subscribed, userSubscription, pushToken, userId);
	}

	private static void stateChanged()
	{
		OSSubscriptionState from=lastState;
		lastState=currentState();
		if (from.getSubscribed()!=lastState.getSubscribed())
			for (OSSubscriptionObserver observer : new ArrayList<OSSubscriptionObserver>(observers))
				observer.onOSSubscriptionChanged(new OSSubscriptionStateChanges(from, lastState));
	}
}
