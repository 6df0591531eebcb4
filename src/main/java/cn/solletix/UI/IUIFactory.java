/*
 * Interface for factories that build Android Views for an owner Activity, optionally from a UI
 * message string. It also covers parsing data, with or without a string, and accepting an
 * Activity, ITransmit and CodeUI, and it returns a BinMap through getMap.
 */
package cn.solletix.UI;

import android.app.Activity;
import android.view.View;

import cn.solletix.object.BinMap;
import cn.solletix.transmit.ITransmit;

public interface IUIFactory {
	public abstract void uiIntance();
	public abstract View dranView(Activity owner);
	public abstract View dranView(Activity owner,String uiMsg);
	public abstract void parseData();
	public abstract void parseData(String dataStr);
	public abstract void setMainActity(Activity activity);
	public abstract void setTransmit(ITransmit machine);
	public abstract void setUiobj(CodeUI uiObj);
	public abstract BinMap getMap();

}
