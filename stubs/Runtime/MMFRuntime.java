// Stand-in for the game engine's Android runtime: the engine's Activity.
package Runtime;

import android.app.Activity;
import android.os.Bundle;

public class MMFRuntime extends Activity
{
	public static MMFRuntime inst;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inst=this;
	}

	/** The engine asks here for the runtime permissions that its game's manifest lists; this stand-in lists none. */
	public void askForPermissionsApi23()
	{
	}
}
