/*
 * Subclass of AbsDataParse whose newInstance setup step does nothing.
 */
package cn.solletix.UI.DataParseXML;

public class DataDefault extends AbsDataParse {
	public void newInstance() {
	}
}
