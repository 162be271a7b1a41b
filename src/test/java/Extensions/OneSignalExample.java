/*
 * Drives the extension object through one whole session under Robolectric and prints what it
 * reports; nothing is asserted. start builds the activity and the object, and frame runs one
 * engine tick and then drains the main looper. run then goes through startup, the setting actions,
 * a delivered and opened notification, both subscription modes and destruction, in that order. The
 * static printed counter lets each events call print only the conditions fired since the call
 * before it. The system properties appid, tagkey, tagvalue, tags, title, message and data replace
 * the default inputs.
 */
package Extensions;

import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Objects.CExtension;

import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;

import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The project's start. A game engine loads the object, and no engine can be had, so this does the
 * engine's part on Robolectric's Android and prints what comes back; the command is in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class OneSignalExample
{
	/**
	 * events indexes this array by condition code, so entry 0 names code 0 and the order has to
	 * follow the codes the object fires.
	 */
	private static final String[] CONDITIONS={"On error", "On push opened", "On subscribed", "Is push enabled"};
	/**
	 * Count of ho.fired entries already printed; it only grows, so no event is printed twice.
	 */
	private static int printed;

	/** Creates the engine's activity, then the object from its data block: five shorts, then the app ID in 44 bytes. */
	static CRunOneSignalApp start(String appID)
	{
		// setup runs onCreate, which sets MMFRuntime.inst, the activity that the notification and
		// started-activity checks read.
		Robolectric.buildActivity(MMFRuntime.class).setup();
		CRunOneSignalApp object=new CRunOneSignalApp();
		// Links the object both ways (object.ho, object.rh) before createRunObject, which already
		// fires events through ho: the jobs test sees one CNDONSUBS right after start.
		new CExtension(object, new CRun());
		byte[] data=new byte[5*2+44];
		byte[] id=appID.getBytes(StandardCharsets.UTF_8);
		// At most 43 bytes are copied, so the 44-byte field keeps a zero byte for readString to
		// stop at; a 50-byte ID is cut to its first 43 bytes, and the five shorts stay zero.
		System.arraycopy(id, 0, data, 5*2, Math.min(id.length, 43));
		object.createRunObject(new CBinaryFile(data), new CCreateObjectInfo(), 0);
		return object;
	}

	/** One engine frame, then what the main thread was handed meanwhile. */
	static void frame(CRunOneSignalApp object)
	{
		object.ho.frame();
		// Runs what was posted to the main looper during the frame, so the caller reads results
		// only after that work has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(String line)
	{
		System.out.println(line);
	}

	private static void events(CRunOneSignalApp object)
	{
		for (; printed<object.ho.fired.size(); printed++)
			print("event: "+CONDITIONS[object.ho.fired.get(printed)]);
	}

	private static void pushEnabled(CRunOneSignalApp object)
	{
		print("Is push enabled: "+object.condition(CRunOneSignalApp.CNDONPUSHENABLED, new CCndExtension()));
	}

	private static void started()
	{
		// getNextStartedActivity removes each intent it returns and gives null once none are left;
		// explicit intents print their class, and implicit ones, such as the settings screen,
		// print their action and URI.
		for (Intent intent; (intent=shadowOf(MMFRuntime.inst).getNextStartedActivity())!=null;)
			print("started: "+(intent.getComponent()!=null ? intent.getComponent().getClassName() : intent.getAction()+" "+intent.getData()));
	}

	@Test
	public void run() throws Exception
	{
		CRunOneSignalApp object=start(System.getProperty("appid", "example-app-id"));
		// Three frames let events queued at startup reach ho.fired before anything is read.
		for (int i=0; i<3; i++)
			frame(object);
		events(object);
		print("Error: "+object.expression(CRunOneSignalApp.EXPERROR).getInt());
		print("User ID: "+object.expression(CRunOneSignalApp.EXPUSERID).getString());
		pushEnabled(object);

		// A value of 1 switches each of these three settings on.
		object.action(CRunOneSignalApp.ACTSETVIBMODE, new CActExtension(1));
		object.action(CRunOneSignalApp.ACTSETSNDMODE, new CActExtension(1));
		object.action(CRunOneSignalApp.ACTALLOWNOTIF, new CActExtension(1));
		object.action(CRunOneSignalApp.ACTSENDTAGPAIR, new CActExtension(System.getProperty("tagkey", "level"), System.getProperty("tagvalue", "3")));
		object.action(CRunOneSignalApp.ACTSENDTAGJSON, new CActExtension(System.getProperty("tags", "{\"team\":\"red\",\"score\":\"10\"}")));
		object.action(CRunOneSignalApp.ACTOPENAPPSET, new CActExtension());
		print("tags held: "+OneSignal.getSentTags());
		started();

		// actionActivity Open in the data is what makes opening the notification start the
		// activity again, as the jobs test checks.
		OSNotification notification=OneSignal.deliverNotification("example-notification", System.getProperty("title", "Hello"),
				System.getProperty("message", "A message for the game"), new JSONObject(System.getProperty("data", "{\"actionActivity\":\"Open\"}")));
		OneSignal.openNotification(notification, null);
		frame(object);
		events(object);
		// Relies on the notification expressions being numbered contiguously from title to data.
		for (int num=CRunOneSignalApp.EXPNOTFTITLE; num<=CRunOneSignalApp.EXPNOTFDATA; num++)
			print("expression "+num+": "+object.expression(num).getString());
		print("Error: "+object.expression(CRunOneSignalApp.EXPERROR).getInt());
		// Looked up by the id the notification was delivered with; it is null when Android showed
		// nothing.
		Notification shown=shadowOf(MMFRuntime.inst.getSystemService(NotificationManager.class)).getNotification(notification.androidNotificationId);
		print(shown==null ? "no notification shown" : "shown: "+shown.extras.get(Notification.EXTRA_TITLE)+", vibrate "
				+((shown.defaults&Notification.DEFAULT_VIBRATE)!=0)+", sound "+((shown.defaults&Notification.DEFAULT_SOUND)!=0));
		started();

		// Mode 0 and then mode 1 switch the subscription off and on again, with a frame each so
		// that every change gets reported.
		for (int mode=0; mode<=1; mode++)
		{
			object.action(CRunOneSignalApp.ACTSETSUBSMODE, new CActExtension(mode));
			frame(object);
			events(object);
			pushEnabled(object);
		}
		object.destroyRunObject(false);
		print("destroyed");
	}
}
