/*
 * Tests UIFactory's two jobs: drawing a TableLayout from a <ui> description and parsing <data> XML
 * into a BinMap according to the screen type. In the drawing test, each field becomes a row with a
 * label and an EditText whose enabled state and visibility follow READONLY and DISPLAY. In the
 * parsing tests, "list" and "pagelist" read items, "pagelist" also reading next. "info" and
 * "sessioninfo" read title and content, "sessioninfo" also reading session. "default" and "flag"
 * read only flag and msg.
 */
package cn.solletix.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.solletix.object.BinList;
import cn.solletix.object.BinMap;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UIFactoryTest {
	/**
	 * Two items with a next value, shared by the list and pagelist cases.
	 */
	private static final String LIST = "<data><flag>1</flag><next>3</next><count>2</count>"
			+ "<item><id>1</id><name>a</name></item>"
			+ "<item><id>2</id><name>b</name></item></data>";
	/**
	 * Carries a session so that only sessioninfo picks it up.
	 */
	private static final String INFO = "<data><flag>1</flag><title>T</title><content>C</content>"
			+ "<session>S1</session></data>";

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The type must be set on the ui object before the factory parses, because it decides which
	 * elements are read.
	 */
	private static BinMap parse(CodeUI ui, String type, String data) {
		ui.setType(type);
		UIFactory factory = new UIFactory();
		factory.setUiobj(ui);
		factory.parseData(data);
		return factory.getMap();
	}

	/**
	 * Each row must hold exactly a label TextView and an EditText.
	 */
	private static void assertRow(TableRow row, String cname, String value, boolean enabled, int visibility) {
		assertEquals(2, row.getChildCount());
		assertEquals(cname, ((TextView) row.getChildAt(0)).getText().toString());
		EditText et = (EditText) row.getChildAt(1);
		assertEquals(value, et.getText().toString());
		assertEquals(enabled, et.isEnabled());
		assertEquals(visibility, row.getVisibility());
	}

	@Test
	public void drawsARowPerFieldOfTheScreen() {
		String uiMsg = "<ui type=\"info\">"
				+ "<field><CNAME>Name</CNAME><VALUE></VALUE></field>"
				+ "<field><CNAME>Id</CNAME><VALUE>42</VALUE></field>"
				+ "<field><CNAME>No</CNAME><VALUE>7</VALUE><READONLY/></field>"
				+ "<field><CNAME>Key</CNAME><VALUE>k</VALUE><DISPLAY>false</DISPLAY></field>"
				+ "</ui>";
		TableLayout tb = (TableLayout) new UIFactory().dranView(activity, uiMsg);

		assertEquals(4, tb.getChildCount());
		// 无 READONLY 可编辑；READONLY 且有值只读；DISPLAY=false 隐藏但占位
		assertRow((TableRow) tb.getChildAt(0), "Name", "", true, View.VISIBLE);
		// A value alone does not make a field read-only; only READONLY does.
		assertRow((TableRow) tb.getChildAt(1), "Id", "42", true, View.VISIBLE);
		assertRow((TableRow) tb.getChildAt(2), "No", "7", false, View.VISIBLE);
		assertRow((TableRow) tb.getChildAt(3), "Key", "k", true, View.INVISIBLE);
	}

	@Test
	public void listReadsItemsAndPagelistAddsNext() {
		BinMap list = parse(new CodeUI(), "list", LIST);
		assertEquals("1", list.getValue("flag"));
		assertEquals("2", list.getValue("count"));
		// A plain list ignores next even though the XML has it.
		assertFalse(list.containsKey("next"));
		BinList items = (BinList) list.getValue("items");
		assertEquals(2, items.size());
		assertEquals("1", items.getValue(0, "id"));
		assertEquals("b", items.getValue(1, "name"));

		BinMap page = parse(new CodeUI(), "pagelist", LIST);
		assertEquals("3", page.getValue("next"));
		assertEquals(2, ((BinList) page.getValue("items")).size());
	}

	@Test
	public void infoReadsItsTextAndSessioninfoAddsSession() {
		BinMap info = parse(new CodeUIInfo(), "info", INFO);
		assertEquals("T", info.getValue("title"));
		assertEquals("C", info.getValue("content"));
		// Plain info ignores the session element.
		assertFalse(info.containsKey("session"));

		BinMap session = parse(new CodeUISessioninfo(), "sessioninfo", INFO);
		assertEquals("T", session.getValue("title"));
		assertEquals("S1", session.getValue("session"));
	}

	@Test
	public void defaultAndFlagReadOnlyTheCommonElements() {
		for (String type : new String[] { "default", "flag" }) {
			// Both types read only flag and msg and skip other elements such as title.
			BinMap map = parse(new CodeUI(), type, "<data><flag>0</flag><msg>fail</msg><title>T</title></data>");
			assertEquals(type, "0", map.getValue("flag"));
			assertEquals(type, "fail", map.getValue("msg"));
			assertFalse(type, map.containsKey("title"));
		}
	}
}
