// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

public class OSSubscriptionStateChanges
{
	private final OSSubscriptionState from;
	private final OSSubscriptionState to;

	OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to)
	{
		this.from=from;
		this.to=to;
	}

	public OSSubscriptionState getFrom(){ return from; }
	public OSSubscriptionState getTo(){ return to; }
}
