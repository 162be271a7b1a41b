// Stand-in for the game engine's Android runtime: the engine's object that owns an extension and runs its events.
package Objects;

import Conditions.CCndExtension;

import Extensions.CRunExtension;

import RunLoop.CRun;

import java.util.ArrayList;
import java.util.List;

public class CExtension
{
	private final CRunExtension ext;
	private final List<Integer> pushed=new ArrayList<Integer>();
	/** Condition codes that fired, in order. */
	public final List<Integer> fired=new ArrayList<Integer>();
	public final List<Integer> activityEvents=new ArrayList<Integer>();

	public CExtension(CRunExtension ext, CRun rh)
	{
		this.ext=ext;
		ext.ho=this;
		ext.rh=rh;
	}

	/** Evaluates the condition at once; it fires when true. */
	public synchronized void generateEvent(int code, int param)
	{
		if (ext.condition(code, new CCndExtension()))
			fired.add(code);
	}

	/** Queues the event for the next frame. */
	public synchronized void pushEvent(int code, int param)
	{
		pushed.add(code);
	}

	public synchronized void activityEvent(int code, int param)
	{
		activityEvents.add(code);
	}

	/** One frame of the engine: the object runs, then the queued events are evaluated. */
	public synchronized void frame()
	{
		ext.handleRunObject();
		List<Integer> events=new ArrayList<Integer>(pushed);
		pushed.clear();
		for (int code : events)
			generateEvent(code, 0);
	}
}
