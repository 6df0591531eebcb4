/*
 * Specializes CodeUIInfo: its setTextElement override adds "session" to the inherited textElement.
 */
package cn.solletix.UI;

public class CodeUISessioninfo extends CodeUIInfo {
	@Override
	public void setTextElement() {
		textElement.add("session");
	}
}
