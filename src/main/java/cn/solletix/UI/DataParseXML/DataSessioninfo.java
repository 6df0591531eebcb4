/*
 * Info parser that adds a "session" text element, then runs DataInfo's setup.
 */
package cn.solletix.UI.DataParseXML;

public class DataSessioninfo extends DataInfo {
	public void newInstance() {
		textElement.add("session");
		super.newInstance();
	}
}
