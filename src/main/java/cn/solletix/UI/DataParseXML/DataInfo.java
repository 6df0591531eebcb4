/*
 * Detail parser that adds title and content to the flag and msg read from the data root.
 */
package cn.solletix.UI.DataParseXML;

/**
 * 详情：&lt;data&gt;&lt;title&gt;..&lt;/title&gt;&lt;content&gt;..&lt;/content&gt;&lt;/data&gt;
 */
public class DataInfo extends AbsDataParse {
	public void newInstance() {
		this.appendTextElement("title");
		this.appendTextElement("content");
	}
}
