// Stand-in for the game engine's Android runtime: the value an expression hands back.
package Expressions;

public class CValue
{
	private Object value;

	public CValue(int n){ value=n; }
	public void forceInt(int n){ value=n; }
	public void forceString(String s){ value=s; }
	public int getInt(){ return (Integer)value; }
	public String getString(){ return (String)value; }
}
