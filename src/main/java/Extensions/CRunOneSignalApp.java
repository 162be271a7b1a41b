/*
 * Connects the runtime's condition, action and expression numbers to the shared OneSignalApp
 * object, which wraps the OneSignal SDK. createRunObject reads the app ID from the object's binary
 * data and then starts the shared object, resets its notification record and applies the ID.
 * destroyRunObject detaches it again. Each frame, handleRunObject requests runtime permissions and
 * polls the subscription status, and that poll can raise events. Actions pass settings and tags on
 * to the shared object, conditions answer from its cached state, and expressions copy its error
 * code, user ID and last opened notification into one reused CValue.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class CRunOneSignalApp extends CRunExtension
{
	// -----------------------------------------------------

	// Conditions
	public static final int		CNDONERROR=0;
	public static final int		CNDONPUSHOP=1;
	public static final int		CNDONSUBS=2;
	public static final int		CNDONPUSHENABLED=3;
	/**
	 * Number of conditions reported to the runtime. The IDs above run from 0 to 3 and must match
	 * the same-named values that OneSignalApp passes to pushEvent and generateEvent.
	 */
	public static final int		CND_LAST=4;

	// Act-Ids
	public static final int		ACTSETAPPID=0;
	public static final int		ACTSETSUBSMODE=1;
	public static final int		ACTSETVIBMODE=2;
	public static final int		ACTSETSNDMODE=3;
	public static final int		ACTALLOWNOTIF=4;
	public static final int		ACTOPENAPPSET=5;	
	public static final int		ACTSENDTAGPAIR=6;
	public static final int		ACTSENDTAGJSON=7;


	// Expressions
	public static final int		EXPERROR=0;
	/**
	 * Expression IDs 0 to 5; expression returns null for any other number.
	 */
	public static final int		EXPUSERID=1;
	public static final int		EXPNOTFTITLE=2;
	public static final int		EXPNOTFMSG=3;
	public static final int		EXPNOTFID=4;
	public static final int		EXPNOTFDATA=5;
	
									
	// -----------------------------------------------------
	/////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////// Private Members ///////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	private OneSignalApp oneSignalApp;
	
	/**
	 * Last app ID, read from the object data at creation or replaced by actSetAppID.
	 */
	private String appID;
	
	/**
	 * These flags mirror the last values that the matching actions passed on to the shared object.
	 */
	private boolean subscription;
	private boolean sounds;
	private boolean vibrate;
	private boolean allowNotifs;
	
	private int nError;
	
	/**
	 * The one CValue returned by every expression. Each call overwrites it, so a caller must use
	 * the result before the next expression call.
	 */
	public CValue expRet=new CValue(0);

/////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// General Overrides ///////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int getNumberOfConditions()
	{
		return CND_LAST;
	}

	@Override
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{
		// Skips five 16-bit values at the start of the object data. Of this data, only the app ID
		// that follows is kept.
		file.readShort();
		file.readShort();
		file.readShort();
		file.readShort();
		file.readShort();
		// The app ID is read as a string from a 44-character field.
		appID=file.readString(44);
		// getInstance returns the single static instance, so every object of this type shares the
		// same OneSignalApp state.
		if (oneSignalApp==null)
			oneSignalApp=OneSignalApp.getInstance();
		if (oneSignalApp!=null)
		{
			// Order matters here. initObject stores the activity that setApplicationID needs, and
			// setApplicationID does nothing while no activity is set.
			oneSignalApp.initObject(MMFRuntime.inst,ho);
			// createNotification only builds a record when none exists. A record left by an
			// earlier object is kept and then emptied by destroyRunObject.
			oneSignalApp.createNotification();
			oneSignalApp.setApplicationID(appID);
		}
		return false;
	}
	
	@Override
	public void destroyRunObject(boolean fast)
	{	
		if (oneSignalApp!=null)
		{
			// releaseExtension clears the back reference and cancels the polling timer, so later
			// SDK callbacks no longer raise events on this object. resetNotification then empties
			// the notification fields, so the notification expressions return empty strings.
			oneSignalApp.releaseExtension();
			oneSignalApp.resetNotification();
		}
	}
	
	@Override
	public int handleRunObject()
	{
		// Runs every frame. It asks for runtime permissions and polls the SDK status, which may
		// push the subscribed or error event.
		if (MMFRuntime.inst!=null)
			MMFRuntime.inst.askForPermissionsApi23();
		if (oneSignalApp!=null)
			oneSignalApp.getStatus();
		return CRunExtension.REFLAG_DISPLAY;
	}
	
	@Override
	public void pauseRunObject()
	{
	}
	
	@Override
	public void continueRunObject()
	{
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////// Conditions /////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean condition(int num, CCndExtension cnd)
	{
		// Any condition number outside 0 to 3 gives false.
		switch(num)
		{	
		case CNDONERROR:
			return cndOnError(cnd);
		case CNDONPUSHOP:
			return cndOnPushOp(cnd);
		case CNDONSUBS:
			return cndOnSubs(cnd);
		case CNDONPUSHENABLED:
			return cndIsPushEnabled(cnd);
		}
		return false;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////// Actions ////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void action(int num, CActExtension act)
	{
		switch(num)
		{
		case ACTSETAPPID:
			actSetAppID(act);
			break;
		case ACTSETSUBSMODE:
			actSetSubsMode(act);
			break;
		case ACTSETVIBMODE:
			actSetVibMode(act);
			break;
		case ACTSETSNDMODE:
			actSetSndMode(act);
			break;
		case ACTALLOWNOTIF:
			actAllowNotif(act);
			break;
		case ACTOPENAPPSET:
			actOpenAppSet(act);
			break;
		case ACTSENDTAGPAIR:
			actSendTagPair(act);
			break;
		case ACTSENDTAGJSON:
			actSendTagJson(act);
			break;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////// Expressions //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public CValue expression(int num)
	{
		switch (num)
		{
		case EXPERROR:
			return expError();
		case EXPUSERID:
			return expUserID();
		case EXPNOTFTITLE:
			return expNotfTitle();
		case EXPNOTFMSG:
			return expNotfMsg();
		case EXPNOTFID:
			return expNotfID();
		case EXPNOTFDATA:
			return expNotfData();
		}
		return null;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// Methods For Conditions //////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	private boolean cndOnError(CCndExtension cnd){ return true; }
	
	/**
	 * Returns true without any check. OneSignalApp raises this condition number through pushEvent
	 * and activityEvent when a notification is opened.
	 */
	private boolean cndOnPushOp(CCndExtension cnd){ return true; }
	
	/**
	 * Returns true without any check. OneSignalApp raises this number through pushEvent or
	 * generateEvent once a subscription is seen.
	 */
	private boolean cndOnSubs(CCndExtension cnd){ return true; }
	
	/**
	 * True when the last cached subscription state is subscribed. getStatus and the SDK
	 * subscription observer update that state; the SDK is not queried here.
	 */
	private boolean cndIsPushEnabled(CCndExtension cnd)
	{
		if (oneSignalApp!=null)
			return oneSignalApp.pushEnabled();
		return false;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////// Methods For Actions ////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	private void actSetAppID(CActExtension act)
	{
		// Re-applies the ID only if initObject has already stored an activity.
		appID=act.getParamExpString(rh,0);	
		if (oneSignalApp!=null)
			oneSignalApp.setApplicationID(appID);
	}
	
	private void actSetSubsMode(CActExtension act)
	{
		// The parameter is truncated to int before the test, so any nonzero integer part enables
		// subscription. For example, 2.7 becomes 2 and enables it, while 0.5 becomes 0 and
		// disables it.
		int num=(int)act.getParamExpression(rh,0);
		if (num==0)
			subscription=false;
		else subscription=true;
		if (oneSignalApp!=null)
			oneSignalApp.setSubscription(subscription);
	}
	
	private void actSetVibMode(CActExtension act)
	{
		// Same truncation as the subscription action: a zero integer part turns vibration off.
		int num=(int)act.getParamExpression(rh,0);
		if (num==0)
			vibrate=false;
		else vibrate=true;
		if (oneSignalApp!=null)
			oneSignalApp.setVibrate(vibrate);
	}
	
	private void actSetSndMode(CActExtension act)
	{
		// Same truncation rule: a zero integer part turns sounds off.
		int num=(int)act.getParamExpression(rh,0);
		if (num==0)
			sounds=false;
		else sounds=true;
		if (oneSignalApp!=null)
			oneSignalApp.setSounds(sounds);
	}
	
	private void actAllowNotif(CActExtension act)
	{
		// A nonzero value shows notifications while the app is in focus; zero hides them in focus.
		int num=(int)act.getParamExpression(rh,0);
		if (num==0)
			allowNotifs=false;
		else allowNotifs=true;
		if (oneSignalApp!=null)
			oneSignalApp.setAllowNotification(allowNotifs);
	}
	
	private void actOpenAppSet(CActExtension act)
	{
		// Opens the system's app details settings screen for this package, where the user can
		// change notification permissions.
		if (MMFRuntime.inst!=null)
			MMFRuntime.inst.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package",MMFRuntime.inst.getPackageName(),null)));
	}
	
	private void actSendTagPair(CActExtension act)
	{
		String key=act.getParamExpString(rh, 0);
		String value=act.getParamExpString(rh, 1);
		// The tag is sent only when both key and value are non-empty.
		if (oneSignalApp!=null&&key.length()>0&&value.length()>0)
			oneSignalApp.SendTag(key, value);
	}
	
	private void actSendTagJson(CActExtension act)
	{
		String json=act.getParamExpString(rh, 0);
		// SendTags ignores an empty string.
		if (oneSignalApp!=null)
			oneSignalApp.SendTags(json);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// Methods For Expressions ////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////
	private CValue expError()
	{
		// Defaults to 0 so the expression still returns a value when no shared object is
		// available.
		expRet.forceInt(0);
		if (oneSignalApp!=null)
		{
			// 0 after a successful event, 1001 after a failed subscription check, and 1002 when a
			// notification was opened while no push token was known.
			expRet.forceInt(oneSignalApp.nError);
		}
		return expRet;
	}
	
	private CValue expUserID()
	{
		expRet.forceString("");
		if (oneSignalApp!=null)
		{
			// Stays empty until getStatus or the subscription observer stores an ID.
			expRet.forceString(oneSignalApp.userID);
		}
		return expRet;
	}
	
	private CValue expNotfTitle()	
	{
		expRet.forceString("");
		if (oneSignalApp!=null)
		{
			// This field and the three below come from the last opened notification and are empty
			// after creation or destroy.
			expRet.forceString(oneSignalApp.notification.Title);
		}
		return expRet;
	}
	
	private CValue expNotfMsg()
	{
		expRet.forceString("");
		if (oneSignalApp!=null)
		{
			expRet.forceString(oneSignalApp.notification.Message);
		}
		return expRet;
	}
	
	private CValue expNotfID()	
	{
		expRet.forceString("");
		if (oneSignalApp!=null)
		{
			expRet.forceString(oneSignalApp.notification.ID);
		}
		return expRet;
	}
	
	private CValue expNotfData()
	{
		expRet.forceString("");
		if (oneSignalApp!=null)
		{
			expRet.forceString(oneSignalApp.notification.Data);
		}
		return expRet;
	}
	
}
