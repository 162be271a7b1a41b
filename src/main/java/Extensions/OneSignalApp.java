/*
 * Wraps the OneSignal SDK in a single shared instance that turns SDK callbacks and polled status
 * into runtime events on the attached extension object. initObject must run first. It stores the
 * activity and extension, starts the SDK with received and opened handlers, registers a
 * subscription observer and starts a timer that polls getStatus until a subscription is reported.
 * Subscription checks and notification opens become CNDONSUBS, CNDONPUSHOP or CNDONERROR events,
 * with nError set to 0, 1001 or 1002. The opened notification's fields are kept for expressions,
 * and event raising is synchronized on the extension object.
 */
package Extensions;

import Objects.CExtension;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OneSignalApp 
{
	/////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////// Private Members ////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	private static OneSignalApp instance=new OneSignalApp();
	
	/**
	 * Condition numbers raised on the extension. They equal the CRunOneSignalApp constants of the
	 * same names.
	 */
	public static final int CNDONERROR=0;
	public static final int CNDONPUSHOP=1;
	public static final int CNDONSUBS=2;
	public static final int CNDONPUSHENABLED=3;
	
	
	public boolean pushON,subsON;
	
	/**
	 * Both are set by initObject. releaseExtension clears ho, and every event path checks ho for
	 * null before use.
	 */
	private Activity activity;
	private CExtension ho;
	
	private Timer statusTimer;
	private OSSubscriptionObserver subscriptionObserver;
	
	/**
	 * Holds 0 after a successful event, 1001 when the subscription check fails and 1002 when a
	 * notification opens without a push token.
	 */
	public int nError;
	
	/**
	 * Set once the subscribed event has been sent; the timer stops polling and no further
	 * subscription event is sent after that.
	 */
	private boolean reported;
	
	private boolean isEnabled;
	/**
	 * Written by both getStatus and the subscription observer, and read back by pushEnabled.
	 */
	private boolean isSubscribed;
	private boolean subscriptionSetting;
	
	/**
	 * Record of the last opened notification, filled by the opened handler and emptied by
	 * resetNotification.
	 */
	public Notification notification;
	
	/**
	 * userID keeps the last non-null ID from getStatus. registrationID is the push token from the
	 * last getStatus; when it is null, no subscribed event is raised and a notification open is
	 * reported as error 1002.
	 */
	public String userID;
	public String registrationID;
	
	/////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////// Constructor /////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	private OneSignalApp()
	{
		// The constructor is private, so the static field holds the only instance, created when
		// the class loads.
		pushON=false;
		subsON=false;
		
		isSubscribed=false;
		
		notification=new Notification();
		
		userID="";
		registrationID="";
	}
	
	public static OneSignalApp getInstance()
	{
		return instance;
	}
	
	 /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////// General Methods ///////////////////////////////////	
    /////////////////////////////////////////////////////////////////////////////////////////
    public void initObject(Activity activity,CExtension ho) //called in create run object
    {
    	// These references are replaced on each call, so events go to the most recently created
    	// object.
    	this.activity=activity;
    	this.ho=ho;    	
    	
    	// Reset so that a newly created object can receive the subscribed event again, even if an
    	// earlier one already got it.
    	reported=false;
    	
    	// OneSignal Initialization
		OneSignal.startInit(activity)
				 .setNotificationReceivedHandler(new AppNotificationReceivedHandler())
				 .setNotificationOpenedHandler(new AppNotificationOpenedHandler())
				 .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				 .unsubscribeWhenNotificationsAreDisabled(true)
				 .init();
    	
    	// The subscription event fires only on a change from unsubscribed to subscribed, and only
    	// when a user ID is present. The observer of an earlier call is removed first.
    	OneSignal.removeSubscriptionObserver(subscriptionObserver);
    	OneSignal.addSubscriptionObserver(subscriptionObserver=new OSSubscriptionObserver(){
    		@Override
    		public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges)
    		{
    		   // isSubscribed is updated on every change, including a change to unsubscribed.
    		   isSubscribed=stateChanges.getTo().getSubscribed();
    		   if ( !stateChanges.getFrom().getSubscribed() && isSubscribed)
    		   {
	      	         // get player ID
	      	         userID = stateChanges.getTo().getUserId();
	      	         if (OneSignalApp.this.ho!=null&&userID!=null)
	      	         {
	      	        	 // Uses the same lock as getStatus and the opened handler, so the error
	      	        	 // code and event for one report are not interleaved with another.
	      	        	 synchronized(OneSignalApp.this.ho)
	      	        	 {
	      	        		nError=0;
	      	             if (isSubscribed&&userID!=null)
	      	             {   
			      	             // on subscribed
			      	             OneSignalApp.this.ho.generateEvent(CNDONSUBS,0);
			      	             // Setting reported stops the timer's polling and keeps getStatus
			      	             // from pushing a second subscribed event.
			      	             reported=true;
	      	             }
	      	             else
	      	             {
		                  	 nError=1001;
		                  	 OneSignalApp.this.ho.pushEvent(CNDONERROR,0);
                		}
	      	        	 }
	      	         }
    		   }
    		}
    	});
    	
		if (statusTimer!=null)
			statusTimer.cancel();
		statusTimer=new Timer();
		// After a 1000 ms delay, getStatus runs every 500 ms on the UI thread until a subscription
		// is reported. Calling initObject again cancels the earlier timer, and so does releaseExtension.
		statusTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				// The timer thread only posts work; getStatus itself runs on the UI thread.
				OneSignalApp.this.activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (!reported) // If not already reported, try to get status reported
							getStatus();
					}
				});
			}
		},1000,500);//Set the schedule function and rate
		
		// Blocks the calling thread for 100 ms before initObject returns.
		SystemClock.sleep(100);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Notification receiving Handler /////////////////////////// 
    /////////////////////////////////////////////////////////////////////////////////////////
    class AppNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler 
    {
    	@Override
    	public void notificationReceived(OSNotification notification)
    	{
    		// Only logs the received notification; the stored record and events are left
    		// unchanged.
    		Log.i("OneSignalExample", "received with id: " + notification.androidNotificationId);
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Notification opening Handler /////////////////////////// 
    /////////////////////////////////////////////////////////////////////////////////////////
    class AppNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler 
    {
    	@Override
    	public void notificationOpened(OSNotificationOpenResult result)
    	{
    		OSNotificationAction.ActionType actionType=result.action.type;
    		JSONObject data=null;
    		String customKey=null;
    		if (result!=null)
    		{
    			// Copies payload fields into the shared record that expressions read. Data keeps
    			// its previous value when the payload carries no additional data.
    			data=result.notification.payload.additionalData;
    			notification.ID=result.notification.payload.notificationID;
    			notification.Title=result.notification.payload.title;
    			notification.Message=result.notification.payload.body;
    			if (data!=null)
    			{
    				notification.Data=data.toString();
    				// With a null default, a payload without actionActivity gives null, so no
    				// activity is started.
    				customKey=data.optString("actionActivity",null);
    			}
    		}
    		
    		if (customKey != null)
    		{
    			// The value "Open" relaunches the activity's own class with NEW_TASK and
    			// REORDER_TO_FRONT, which brings a running instance forward instead of stacking a
    			// new one.
    			if (customKey.equals("Open"))
    			{
    				Log.i("OneSignalExample","customkey set with value: " + customKey);
    				Intent intent = new Intent(OneSignalApp.this.activity,OneSignalApp.this.activity.getClass());
     			 		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
     			 		OneSignalApp.this.activity.startActivity(intent);
    			}
    		}
    		if (actionType==OSNotificationAction.ActionType.ActionTaken)
    			Log.i("OneSignalExample", "Opened with id: " + result.action.actionID);
    		// push event + on notification Opened
    		if (OneSignalApp.this.ho!=null)
    	    {
    	       	 synchronized(OneSignalApp.this.ho) 
    	       	 {
    	       		nError=0;
    	        	// A push token from the last getStatus counts as success. Either outcome is
    	        	// raised through both pushEvent and activityEvent.
    	        	if (registrationID!=null)
    	        	{
    	        		// in push 
    	        		OneSignalApp.this.ho.pushEvent(CNDONPUSHOP,0);
    	        		// in activity
						OneSignalApp.this.ho.activityEvent(CNDONPUSHOP,0);
    	        	}
    	        	else
					{
                 		nError=1002;
                 		// in push 
        	        	OneSignalApp.this.ho.pushEvent(CNDONERROR,0);
        	        	// in activity
						OneSignalApp.this.ho.activityEvent(CNDONERROR,0); 
                 	}
    	       	 }
    	    }
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////Definition of Notification Class /////////////////////// 
    /////////////////////////////////////////////////////////////////////////////////////////
    class Notification
    {
    	public String Data;
    	public String ID;
    	public String Message;
    	public String Title;
    	Notification()
    	{
    		// Starts with all four fields set to empty strings.
    		Clear();
    	}
    	
    	public void Clear()
    	{
    		Data="";
    		Message="";
    		Title="";
    		ID="";
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Methods for actions ///////////////////////////////        
    /////////////////////////////////////////////////////////////////////////////////////////
    public void setApplicationID(String id)
    {
    	// Does nothing until initObject has stored an activity. The SDK is re-initialised with the
    	// given ID and a null second argument.
    	if (activity!=null)
    		OneSignal.init(activity,null,id);
    }
    
    public void setSubscription(boolean mode)
    {
    	OneSignal.setSubscription(mode);
    	// Polls right away, so the cached state and any subscribed event follow the new setting.
    	getStatus();
    }
    
    public void setVibrate(boolean mode)
    {
    	OneSignal.enableVibrate(mode);
    }
    
    public void setSounds(boolean mode)
    {
    	OneSignal.enableSound(mode);
    }
    
    public void setAllowNotification(boolean mode)
    {
    	// true shows notifications as system notifications while the app is in focus; false
    	// suppresses in-focus display.
    	OneSignal.setInFocusDisplaying(mode ? OneSignal.OSInFocusDisplayOption.Notification : OneSignal.OSInFocusDisplayOption.None);
    }
    
    public boolean pushEnabled()
    {
    	// Returns the last cached value rather than a fresh SDK query.
    	return isSubscribed;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
   	/////////////////////////////////// Release extension ///////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    public void releaseExtension()
    {
    	// Once ho is cleared, the observer, the opened handler and getStatus raise no events. The
    	// cancelled timer is replaced on the next initObject.
    	ho=null;
    	if (statusTimer!=null)
    		statusTimer.cancel();
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
   	/////////////////////////////////// Tag Sending /////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    public void SendTag(String key,String value)
    {
    	// Null arguments are ignored, but empty strings pass through here; the caller filters
    	// those out.
    	if (key!=null&&value!=null)
    		OneSignal.sendTag(key, value);
    }
    
    public void SendTags(String json)
    {
    	if (json!=null&&json.length()>0)
    		OneSignal.sendTags(json);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
   	//////////////////////////////// Notification creation & destruction ////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    public void createNotification()
    {
    	// Builds a record only when none exists, so the same record is reused across objects.
    	if (notification==null)
    		notification=new Notification();
    }
    
    public void resetNotification()
    {
    	notification.Clear();
    }
   
    /////////////////////////////////////////////////////////////////////////////////////////
   	//////////////////////////// Getting Status for Event raising //////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    public void getStatus()
    {
    	// Reads permission and subscription state from the SDK and caches it. A null user ID from
    	// the SDK leaves the previous userID in place.
    	OSPermissionSubscriptionState fullStatus=OneSignal.getPermissionSubscriptionState();
    	isEnabled=fullStatus.getPermissionStatus().getEnabled();
    	isSubscribed=fullStatus.getSubscriptionStatus().getSubscribed();
    	subscriptionSetting=fullStatus.getSubscriptionStatus().getUserSubscriptionSetting();
    	registrationID=fullStatus.getSubscriptionStatus().getPushToken();
    	String newUserID=fullStatus.getSubscriptionStatus().getUserId();
    	if(newUserID!=null)
    		userID=newUserID;
		// Events are raised only when subscribed, an object is attached and a push token exists.
		// When unsubscribed, nothing is raised and nError is left unchanged.
		if (isSubscribed)
    	{
    		if (ho!=null&&registrationID!=null)
    		{
    			synchronized(ho)
    			{
    				nError=0;
    				// push the event
    				if (isSubscribed&&registrationID!=null)
    				{
    					if (!reported) // onSubs is only issued once
    					{ 
    						ho.pushEvent(CNDONSUBS,0);
    					}
    					// reported is set whether or not the event was pushed, which also stops
    					// the timer's polling. For example, the first poll with a token pushes
    					// CNDONSUBS, and later polls push nothing until initObject runs again.
    					reported=true;
    				}
    				else // not subscribed to push
    				{
    					nError=1001;
						ho.pushEvent(CNDONERROR,0);
    				}
    			}
    		}
    	}
    }
}
