// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

public class OSPermissionState
{
	private final boolean enabled;

	OSPermissionState(boolean enabled)
	{
		this.enabled=enabled;
	}

	public boolean getEnabled(){ return enabled; }
}
