/*
 * Builds form views and parses data for a screen. The two-argument dranView turns an XML UI
 * description into a CodeUI, with the type attribute and one field map per field element.
 * dranView(owner) then adds one Control row per field to a new TableLayout. parseData picks a
 * parser class from uiObj's type, hands it the transmit object and data string, and keeps the
 * result for getMap. uiObj must be set first, by setUiobj or the two-argument dranView.
 */
package cn.solletix.UI;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import android.app.Activity;
import android.view.View;
import android.widget.TableLayout;

import cn.solletix.UI.DataParseXML.AbsDataParse;
import cn.solletix.UI.Form.Control;
import cn.solletix.object.BinMap;
import cn.solletix.transmit.ITransmit;

/**
 * 按界面描述画表单（每个字段一行 Control），按类型选解析器（DataParseXML.Data+类型首字母大写）解析数据。
 * uiMsg 格式：&lt;ui type="info"&gt;&lt;field&gt;&lt;CNAME&gt;..&lt;/CNAME&gt;&lt;VALUE&gt;..&lt;/VALUE&gt;&lt;READONLY/&gt;&lt;DISPLAY&gt;false&lt;/DISPLAY&gt;&lt;/field&gt;...&lt;/ui&gt;
 */
public class UIFactory implements IUIFactory {
	protected UIFactory uiFactory;
	protected IDataParse parseobj;
	protected String type;
	protected Activity mainActivity;
	protected ITransmit machine;
	protected CodeUI uiObj;
	protected String dataStr;
	protected BinMap map;

	public void uiIntance() {
		uiFactory = new UIFactory();
	}

	public View dranView(Activity owner) {
		mainActivity = owner;
		TableLayout tb = new TableLayout(mainActivity);
		for (BinMap field : uiObj.getFields()) {
			new Control(tb, mainActivity, field).create();
		}
		return tb;
	}

	public View dranView(Activity owner, String uiMsg) {
		Element root = AbsDataParse.parseRoot(uiMsg);
		// Without a type attribute the CodeUI keeps its default type.
		CodeUI ui = new CodeUI();
		if (root.hasAttribute("type"))
			ui.setType(root.getAttribute("type"));
		NodeList fields = root.getElementsByTagName("field");
		for (int i = 0; i < fields.getLength(); i++) {
			BinMap field = new BinMap();
			NodeList nodes = fields.item(i).getChildNodes();
			for (int j = 0; j < nodes.getLength(); j++) {
				Node node = nodes.item(j);
				// Each child element of a field becomes one entry, element name to text; a field
				// with no child elements still adds an empty map.
				if (node.getNodeType() == Node.ELEMENT_NODE)
					field.put(node.getNodeName(), node.getTextContent());
			}
			ui.addField(field);
		}
		setUiobj(ui);
		return dranView(owner);
	}

	/**
	 * 解析已设的数据串
	 */
	public void parseData() {
		type = uiObj.getType();
		parseInstance();
		parseobj.setTransmit(machine);
		parseobj.setDataStr(dataStr);
		// The stored map is the parser's own para, as returned by parse.
		map = parseobj.parse();
	}

	public void parseData(String dataStr) {
		this.dataStr = dataStr;
		parseData();
	}

	public void parseInstance() {
		try {
			// 解析器类名：类型首字母大写
			parseobj = (IDataParse)Class.forName("cn.solletix.UI.DataParseXML.Data"+type.substring(0, 1).toUpperCase()+type.substring(1)).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMainActity(Activity activity) {
		mainActivity = activity;
	}

	public void setTransmit(ITransmit machine) {
		this.machine = machine;
	}

	public void setUiobj(CodeUI uiObj) {
		this.uiObj = uiObj;
	}

	public BinMap getMap() {
		return map;
	}
}
