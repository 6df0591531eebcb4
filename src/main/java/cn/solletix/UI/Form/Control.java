/*
 * Builds one form row from a parameter map: a 100-pixel centred label from CNAME, then a
 * single-line text box filled from VALUE.
 */
package cn.solletix.UI.Form;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.solletix.object.BinMap;

public class Control extends AbsControl{

	public Control(TableLayout _tb,Activity _atv,BinMap _para) {
		super(_tb,_atv,_para);
	}
	
	public void create(){
	    TextView textView = new TextView(activity);
	    textView.setWidth(100);
	    textView.setGravity(Gravity.CENTER);
	    textView.setText(para.getValue("CNAME").toString());
	    // The label is added before the box, so it takes the row's first column.
	    tbrow.addView(textView);
	    EditText et = new EditText(activity);
		et.setText(para.getValue("VALUE").toString());
		et.setSingleLine();
		// The box is disabled only when READONLY is present and VALUE is non-empty; an empty value
		// stays editable.
		if(para.containsKey("READONLY") && !"".equals(para.getValue("VALUE"))){
			et.setEnabled(false);
		}
		// INVISIBLE hides the row but keeps its space in the table, unlike GONE.
		if("false".equals(para.getValue("DISPLAY")) ){
			tbrow.setVisibility(View.INVISIBLE);
		}
		tbrow.addView(et);
	}
}
