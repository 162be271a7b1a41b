// Stand-in for the game engine's Android runtime (the engine can't be had): the base of extension objects.
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import Objects.CExtension;

import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;

import Services.CBinaryFile;

public abstract class CRunExtension
{
	public static final int REFLAG_DISPLAY=1;

	public CExtension ho;
	public CRun rh;

	public int getNumberOfConditions(){ return 0; }
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version){ return false; }
	public void destroyRunObject(boolean fast){}
	public int handleRunObject(){ return 0; }
	public void pauseRunObject(){}
	public void continueRunObject(){}
	public boolean condition(int num, CCndExtension cnd){ return false; }
	public void action(int num, CActExtension act){}
	public CValue expression(int num){ return null; }
}
