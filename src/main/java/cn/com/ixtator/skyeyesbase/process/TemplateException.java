/*
 * Checked exception thrown by Template when the data length does not fit the field layout.
 */
package cn.com.ixtator.skyeyesbase.process;

public class TemplateException extends Exception {
	private static final long serialVersionUID = 4L;

	public TemplateException(String message) {
		super(message);
	}

	public TemplateException(String message, Throwable cause) {
		super(message, cause);
	}

	public TemplateException(Throwable cause) {
		super(cause);
	}
}
