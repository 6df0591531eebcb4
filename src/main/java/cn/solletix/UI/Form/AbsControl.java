/*
 * Form control base. The constructor adds an empty TableRow to the table at once, so rows show in
 * construction order; create() then fills that row.
 */
package cn.solletix.UI.Form;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.solletix.object.BinMap;

/**
 * 表单控件：构造时在表格里加一行 tbrow，create() 填充这一行
 */
public abstract class AbsControl {
	protected Activity activity;
	protected BinMap para;
	protected TableRow tbrow;

	public AbsControl(TableLayout _tb, Activity _atv, BinMap _para) {
		activity = _atv;
		para = _para;
		tbrow = new TableRow(_atv);
		_tb.addView(tbrow);
	}

	public abstract void create();
}
