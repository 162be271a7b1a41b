/*
 * Checks the extension's behaviours one per test, driving the object with start and frame from
 * OneSignalExample and reading the SDK side directly. cleanState runs before each test, resets
 * OneSignal's static state and puts a newly built OneSignalApp into its static instance field, so
 * counts such as fired(object, CNDONSUBS) start from zero. Helpers count fired conditions, read
 * the SDK's user ID, and deliver or open notifications. The tests then check the effects through
 * Robolectric's notification-manager and started-activity shadows.
 */
package Extensions;

import static Extensions.CRunOneSignalApp.*;
import static Extensions.OneSignalExample.frame;
import static Extensions.OneSignalExample.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Runtime.MMFRuntime;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** One test a job of shared/JOBS.md, through the object as the engine joins it (OneSignalExample). */
@RunWith(RobolectricTestRunner.class)
public class OneSignalJobsTest
{
	@Before
	public void cleanState() throws Exception
	{
		// OneSignal keeps everything in static fields, so without reset a user ID, tags or
		// observers from an earlier test would carry over.
		OneSignal.reset();
		// OneSignalApp's constructor is private, so reflection builds a fresh instance and stores
		// it in the static field instance; renaming that field makes every test fail here.
		Constructor<OneSignalApp> fresh=OneSignalApp.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		Field instance=OneSignalApp.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, fresh.newInstance());
	}

	private static String sdkUserId()
	{
		return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
	}

	/**
	 * Counts how often the condition code appears in ho.fired; for example, it gives 2 after two
	 * opened notifications.
	 */
	private static int fired(CRunOneSignalApp object, int cnd)
	{
		return Collections.frequency(object.ho.fired, cnd);
	}

	private static boolean pushEnabled(CRunOneSignalApp object)
	{
		return object.condition(CNDONPUSHENABLED, new CCndExtension());
	}

	private static ShadowNotificationManager notifications()
	{
		return shadowOf(MMFRuntime.inst.getSystemService(NotificationManager.class));
	}

	/** Delivers a notification: the defaults of the one Android shows, -1 when none is shown. */
	private static int shownDefaults()
	{
		// Each call gets the next androidNotificationId, so it never reads a notification from an
		// earlier call.
		OSNotification notification=OneSignal.deliverNotification("n-1", "Title", "Message", null);
		Notification shown=notifications().getNotification(notification.androidNotificationId);
		return shown==null ? -1 : shown.defaults;
	}

	private static void open(String data) throws Exception
	{
		// A null actionID opens the notification as a plain tap, of type Opened, not through a
		// button.
		OneSignal.openNotification(OneSignal.deliverNotification("n-2", "Title", "Message", new JSONObject(data)), null);
	}

	@Test
	public void startRegistersTheAppIdOfItsDataBlock()
	{
		// Registration already happens inside start, before any frame.
		CRunOneSignalApp object=start("app-1");
		assertNotNull(sdkUserId());
		assertEquals(1, fired(object, CNDONSUBS));
		assertEquals(sdkUserId(), object.expression(EXPUSERID).getString());
	}

	@Test
	public void framesReportTheSubscriptionOnceHoweverMany()
	{
		CRunOneSignalApp object=start("app-2");
		frame(object);
		int reported=fired(object, CNDONSUBS);
		assertEquals(1, reported);
		// Further frames must not report the same subscription again.
		for (int i=0; i<4; i++)
			frame(object);
		assertEquals(reported, fired(object, CNDONSUBS));
		assertEquals(sdkUserId(), object.expression(EXPUSERID).getString());
		assertEquals(0, object.expression(EXPERROR).getInt());
		// For codes past the last ones, a condition gives false and an expression gives null.
		assertFalse(object.condition(CND_LAST, new CCndExtension()));
		assertNull(object.expression(EXPNOTFDATA+1));
	}

	@Test
	public void setApplicationIdRegistersAndABlankOneNothing()
	{
		CRunOneSignalApp object=start("");
		// An ID of only spaces counts as blank and registers nothing, like the empty one in the
		// data block.
		object.action(ACTSETAPPID, new CActExtension("  "));
		frame(object);
		assertNull(sdkUserId());
		assertEquals(0, fired(object, CNDONSUBS));
		object.action(ACTSETAPPID, new CActExtension("app-3"));
		frame(object);
		assertTrue(fired(object, CNDONSUBS)>0);
		assertEquals(sdkUserId(), object.expression(EXPUSERID).getString());
	}

	@Test
	public void subscriptionOffAndOnAgain()
	{
		CRunOneSignalApp object=start("app-4");
		frame(object);
		int reported=fired(object, CNDONSUBS);
		// A fractional 0.7 is expected to switch the subscription off.
		object.action(ACTSETSUBSMODE, new CActExtension(0.7));
		frame(object);
		assertFalse(pushEnabled(object));
		object.action(ACTSETSUBSMODE, new CActExtension(1));
		frame(object);
		assertTrue(pushEnabled(object));
		// Only switching back on adds a report: off adds none, and on adds exactly one.
		assertEquals(reported+1, fired(object, CNDONSUBS));
	}

	@Test
	public void vibrateModeReachesTheNotificationShown()
	{
		CRunOneSignalApp object=start("app-5");
		object.action(ACTSETVIBMODE, new CActExtension(0));
		assertEquals(0, shownDefaults()&Notification.DEFAULT_VIBRATE);
		object.action(ACTSETVIBMODE, new CActExtension(1));
		// Each shownDefaults call delivers a new notification, so the mode set just before it is
		// the one that applies.
		assertNotEquals(0, shownDefaults()&Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void soundModeReachesTheNotificationShown()
	{
		CRunOneSignalApp object=start("app-6");
		object.action(ACTSETSNDMODE, new CActExtension(0));
		assertEquals(0, shownDefaults()&Notification.DEFAULT_SOUND);
	}

	@Test
	public void disallowedNotificationsAreNotShown()
	{
		CRunOneSignalApp object=start("app-7");
		object.action(ACTALLOWNOTIF, new CActExtension(0));
		// A result of -1 from shownDefaults means Android showed nothing.
		assertEquals(-1, shownDefaults());
		object.action(ACTALLOWNOTIF, new CActExtension(1));
		assertNotEquals(-1, shownDefaults());
	}

	@Test
	public void openAppSettingsStartsTheAppsDetailsScreen()
	{
		CRunOneSignalApp object=start("app-8");
		object.action(ACTOPENAPPSET, new CActExtension());
		Intent intent=shadowOf(MMFRuntime.inst).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		// The settings screen receives the app through a package: URI.
		assertEquals("package:"+MMFRuntime.inst.getPackageName(), intent.getDataString());
	}

	@Test
	public void tagPairIsHeldAndAnEmptyKeyOrValueSendsNothing()
	{
		CRunOneSignalApp object=start("app-9");
		object.action(ACTSENDTAGPAIR, new CActExtension("level", "3"));
		object.action(ACTSENDTAGPAIR, new CActExtension("", "4"));
		object.action(ACTSENDTAGPAIR, new CActExtension("team", ""));
		// The empty key and the empty value must never reach OneSignal, because its sendTag would
		// store them as they are.
		assertEquals("{\"level\":\"3\"}", OneSignal.getSentTags().toString());
	}

	@Test
	public void jsonTagsAreHeldKeyByKey()
	{
		CRunOneSignalApp object=start("app-10");
		object.action(ACTSENDTAGJSON, new CActExtension("{\"team\":\"red\",\"score\":10}"));
		assertEquals("red", OneSignal.getSentTags().optString("team"));
		// A JSON number stays a number under its key.
		assertEquals(10, OneSignal.getSentTags().optInt("score"));
	}

	@Test
	public void openedNotificationFiresAndOnlyOpenBringsTheActivityBack() throws Exception
	{
		CRunOneSignalApp object=start("app-11");
		frame(object);
		open("{\"level\":2}");
		// Data without actionActivity Open starts no activity.
		assertNull(shadowOf(MMFRuntime.inst).getNextStartedActivity());
		open("{\"actionActivity\":\"Open\"}");
		frame(object);
		// Both opens fire, and afterwards the expressions hold the second notification.
		assertEquals(2, fired(object, CNDONPUSHOP));
		assertEquals(MMFRuntime.class.getName(), shadowOf(MMFRuntime.inst).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Title", object.expression(EXPNOTFTITLE).getString());
		assertEquals("Message", object.expression(EXPNOTFMSG).getString());
		assertEquals("n-2", object.expression(EXPNOTFID).getString());
		assertEquals("{\"actionActivity\":\"Open\"}", object.expression(EXPNOTFDATA).getString());
	}

	@Test
	public void notificationOpenedWithNoPushTokenIsAnError() throws Exception
	{
		// An empty app ID leaves no push token, and opening a notification is then expected to
		// report error 1002 instead of an open event.
		CRunOneSignalApp object=start("");
		frame(object);
		open("{}");
		frame(object);
		assertEquals(1002, object.expression(EXPERROR).getInt());
		assertEquals(1, fired(object, CNDONERROR));
		assertEquals(0, fired(object, CNDONPUSHOP));
	}

	@Test
	public void pushIsNotEnabledOnceNotificationsAreDisabledForTheApp()
	{
		CRunOneSignalApp object=start("app-13");
		frame(object);
		assertTrue(pushEnabled(object));
		notifications().setNotificationsEnabled(false);
		frame(object);
		assertFalse(pushEnabled(object));
	}

	@Test
	public void destroyedObjectGetsNoMoreEvents() throws Exception
	{
		CRunOneSignalApp object=start("app-14");
		open("{}");
		frame(object);
		object.destroyRunObject(false);
		// Destroying the object clears the notification expressions to empty strings.
		assertEquals("", object.expression(EXPNOTFTITLE).getString());
		// Sum of both event lists, compared again after one more open and frame.
		int events=object.ho.fired.size()+object.ho.activityEvents.size();
		open("{}");
		frame(object);
		assertEquals(events, object.ho.fired.size()+object.ho.activityEvents.size());
	}
}
