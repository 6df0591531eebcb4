/*
 * Parser interface that takes an ITransmit, a data string and BinMap parameters through setters,
 * and whose parse method returns a BinMap.
 */
package cn.solletix.UI;

import cn.solletix.object.BinMap;
import cn.solletix.transmit.ITransmit;

public interface IDataParse {

	public abstract void setTransmit(ITransmit machine);

	public abstract void setDataStr(String dataStr);
	public abstract void setPara(BinMap map);
	public abstract BinMap parse();

}
