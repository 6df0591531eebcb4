/*
 * Shows a dialog with a date picker and a 24-hour time picker, preset from an initial string or
 * from now. On OK it writes the chosen time into an EditText. One SimpleDateFormat built from the
 * configured format parses the initial value, titles the dialog and formats the result.
 */
package cn.solletix.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import cn.solletix.R;

/**
 * 日期时间选择框：确定后把选中的时间按格式写入输入框
 */
public class DateTimePickerDialog {
	private Activity activity;
	private String format = "yyyy-MM-dd HH:mm:ss";
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param format 写入输入框的时间格式
	 */
	public DateTimePickerDialog(Activity activity, String format) {
		this.activity = activity;
		this.format = format;
	}

	/**
	 * 弹出选择框，初值取输入框的文字
	 * @param type 0 选日期和时间（调用处都传 0）
	 */
	public void dateTimePicKDialog(EditText editText, int type) {
		dateTimePicKDialog(editText, type, editText.getText().toString());
	}

	/**
	 * 弹出选择框
	 * @param type 0 选日期和时间（调用处都传 0）
	 * @param initial 初值（按格式），解析不了则用当前时间
	 */
	public void dateTimePicKDialog(final EditText editText, int type, String initial) {
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
		try {
			// An empty or unparsable initial string leaves cal at the current time.
			cal.setTime(sdf.parse(initial));
		} catch (ParseException e) {
			// 无初值，用当前时间
		}
		View view = activity.getLayoutInflater().inflate(R.layout.datetime, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is needed.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

		// The title shows the preset time and does not follow later changes in the pickers.
		new AlertDialog.Builder(activity).setTitle(sdf.format(cal.getTime())).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar picked = Calendar.getInstance();
						// clear() zeroes every field first, so the result holds only the picked
						// date, hour and minute, with seconds set to 0 and no milliseconds.
						picked.clear();
						picked.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute(), 0);
						// Fields the format leaves out are dropped: with format yyyy-MM-dd only
						// the date is written.
						editText.setText(sdf.format(picked.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
