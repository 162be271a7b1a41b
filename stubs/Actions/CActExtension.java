// Stand-in for the game engine's Android runtime: an action's parameters, as the engine evaluated them.
package Actions;

import RunLoop.CRun;

public class CActExtension
{
	private final Object[] params;

	public CActExtension(Object... params)
	{
		this.params=params;
	}

	public String getParamExpString(CRun rh, int num)
	{
		return (String)params[num];
	}

	public double getParamExpression(CRun rh, int num)
	{
		return ((Number)params[num]).doubleValue();
	}
}
