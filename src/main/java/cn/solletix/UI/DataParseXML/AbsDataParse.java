/*
 * Base XML data parser. parse() first lets the subclass register its element names through
 * newInstance, then reads the root of dataStr. It copies the text of each registered direct child
 * element into para, keyed by element name. flag and msg are registered for every parser, and the
 * root is kept so subclasses can read deeper elements after super.parse().
 */
package cn.solletix.UI.DataParseXML;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import cn.solletix.UI.IDataParse;
import cn.solletix.object.BinMap;
import cn.solletix.transmit.ITransmit;

/**
 * XML 数据解析：&lt;data&gt;&lt;flag&gt;..&lt;/flag&gt;&lt;msg&gt;..&lt;/msg&gt;...&lt;/data&gt;
 * 根元素下名字在 textElement 里的子元素，其文本放进参数表（键为元素名）。
 */
public abstract class AbsDataParse implements IDataParse {
	protected String dataStr;
	protected BinMap para = new BinMap();
	protected ITransmit machine;
	// 各解析器共有的元素：flag、msg
	protected ArrayList<String> textElement = new ArrayList<String>();
	// 最近一次解析的根元素
	protected Element root;

	public AbsDataParse() {
		textElement.add("flag");
		textElement.add("msg");
	}

	/**
	 * 各解析器在这里登记自己的元素名
	 */
	public abstract void newInstance();

	public void appendTextElement(String name) {
		textElement.add(name);
	}

	public void setTransmit(ITransmit machine) {
		this.machine = machine;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	public void setPara(BinMap map) {
		// Replaces the result map, so a later parse adds its entries into the caller's map.
		para = map;
	}

	/**
	 * XML 串的根元素（界面描述与数据共用）
	 */
	public static Element parseRoot(String xml) {
		try {
			// Any parser setup or XML error is wrapped in a RuntimeException, so callers see no
			// checked exception.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public BinMap parse() {
		newInstance();
		root = parseRoot(dataStr);
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only direct children of the root are checked, and text nodes are skipped; a repeated
			// element overwrites the earlier value.
			if (node.getNodeType() == Node.ELEMENT_NODE && textElement.contains(node.getNodeName()))
				para.put(node.getNodeName(), node.getTextContent());
		}
		return para;
	}
}
