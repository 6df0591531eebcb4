/*
 * List parser that also registers a "next" text element before running the list parser's own
 * setup.
 */
package cn.solletix.UI.DataParseXML;

public class DataPagelist extends DataList {

	public void newInstance(){
		this.appendTextElement("next");
		super.newInstance();
	}
}
