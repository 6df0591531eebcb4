/*
 * Detail-screen form whose text element list starts with title and content; it then calls the
 * setTextElement hook so subclasses can add more.
 */
package cn.solletix.UI;

import java.util.ArrayList;

/**
 * 详情界面：另有文本元素（title、content），子类在 setTextElement 里追加
 */
public class CodeUIInfo extends CodeUI {
	protected ArrayList<String> textElement = new ArrayList<String>();

	public CodeUIInfo() {
		textElement.add("title");
		textElement.add("content");
		setTextElement();
	}

	public void setTextElement() {
	}
}
