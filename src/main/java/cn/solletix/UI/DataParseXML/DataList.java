/*
 * List parser. After the base pass picks up flag, msg and count, each item element becomes one
 * BinList row keyed by its child element names, stored under "items".
 */
package cn.solletix.UI.DataParseXML;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import cn.solletix.object.BinList;
import cn.solletix.object.BinMap;

/**
 * 列表：&lt;data&gt;&lt;count&gt;..&lt;/count&gt;&lt;item&gt;&lt;id&gt;..&lt;/id&gt;...&lt;/item&gt;...&lt;/data&gt;
 * 每个 item 一行（子元素名为键），放在 "items"（BinList）。
 */
public class DataList extends AbsDataParse {
	public void newInstance() {
		this.appendTextElement("count");
	}

	public BinMap parse() {
		BinMap map = super.parse();
		BinList items = new BinList();
		// getElementsByTagName searches all depths, so nested item elements are counted too.
		NodeList nodes = root.getElementsByTagName("item");
		for (int i = 0; i < nodes.getLength(); i++) {
			NodeList fields = nodes.item(i).getChildNodes();
			// append starts false, so the first child element opens a new row and later children
			// join it; an item with no child elements adds no row.
			boolean append = false;
			for (int j = 0; j < fields.getLength(); j++) {
				Node field = fields.item(j);
				if (field.getNodeType() != Node.ELEMENT_NODE)
					continue;
				items.put(append, field.getNodeName(), field.getTextContent());
				append = true;
			}
		}
		map.put("items", items);
		return map;
	}
}
