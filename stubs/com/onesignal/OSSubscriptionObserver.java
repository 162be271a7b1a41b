// Stand-in for the OneSignal Android SDK (3.x API), which can't be had here: see README.
package com.onesignal;

public interface OSSubscriptionObserver
{
	void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
