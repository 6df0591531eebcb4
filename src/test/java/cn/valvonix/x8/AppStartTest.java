/*
 * Starts the app the way the launcher does: it builds MainActivity, takes the intent that activity
 * started, and builds MainMenuActivity from that intent. It then works the settings dialog the
 * menu shows on first start. Entered values are read back with C.getSerializeValue under the keys
 * host, UserName, UserPwd, videoclarty, inout and allalarm. Reopening settings from the menu must
 * show the saved values. Cancelling the first dialog must finish the menu and save no UserName.
 */
package cn.valvonix.x8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.valvonix.x8.comm.C;

/**
 * The app starts: the launcher opens the menu, whose first start asks for the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private MainMenuActivity openMenu() {
		// setup() on the launcher is enough for it to start the menu. The intent is checked and
		// then passed on, so the menu gets the same extras it would get in the app.
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent menu = shadowOf(launcher).getNextStartedActivity();
		// Only the class name is compared, because the component's package can differ from the
		// class's package.
		assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
		return Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
	}

	private AlertDialog settings() {
		// The settings dialog is shown from posted work, so the looper is idled before the latest
		// dialog is taken.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void launcherOpensMenuAndFirstSettingsAreSaved() {
		MainMenuActivity menu = openMenu();
		TableLayout table = (TableLayout) menu.findViewById(R.id.menuTbl);
		StringBuilder labels = new StringBuilder();
		int icons = 0;
		// Walks each TableRow. Every image child must have a drawable and is counted; every other
		// child is read as a TextView, and its text is added followed by ';'.
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (row.getChildAt(c) instanceof ImageView) {
					assertTrue(((ImageView) row.getChildAt(c)).getDrawable() != null);
					icons++;
				} else
					labels.append(((TextView) row.getChildAt(c)).getText()).append(';');
			}
		}
		// Nine icons and nine labels, in row order from top left.
		assertEquals(9, icons);
		assertEquals("我看我家;报警信息;出入记录;布撤防;设  置;录像回放;帮  助;家居联动;临时撤防;", labels.toString());

		AlertDialog dialog = settings();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.net)).setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.userNameEdit)).setText("admin");
		((EditText) dialog.findViewById(R.id.userPwdEdit)).setText("123456");
		((RadioButton) dialog.findViewById(R.id.clarity2)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.inOutCBox)).setChecked(true);
		// The positive button saves the fields. Idling lets any posted save work finish before the
		// values are read back.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("127.0.0.1", C.getSerializeValue("host"));
		assertEquals("admin", C.getSerializeValue("UserName"));
		assertEquals("123456", C.getSerializeValue("UserPwd"));
		// Checking clarity2 is saved as "2" and ticking inOutCBox as "8". allalarm is also stored
		// as "2", although the test sets no field for it.
		assertEquals("2", C.getSerializeValue("videoclarty"));
		assertEquals("8", C.getSerializeValue("inout"));
		assertEquals("2", C.getSerializeValue("allalarm"));

		// The menu cell with view id 4 reopens the settings dialog. settings() then returns this
		// new dialog, filled from the saved values.
		table.findViewById(4).performClick();
		dialog = settings();
		assertEquals("admin", ((EditText) dialog.findViewById(R.id.userNameEdit)).getText().toString());
		assertTrue(((RadioButton) dialog.findViewById(R.id.clarity2)).isChecked());
		assertTrue(((CheckBox) dialog.findViewById(R.id.inOutCBox)).isChecked());
	}

	@Test
	public void cancelOnFirstSettingsEndsTheApp() {
		MainMenuActivity menu = openMenu();
		// Cancel on the first-start dialog, before anything has been saved.
		settings().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(menu.isFinishing());
		// Checks that no UserName entry exists at all, not merely that it is empty.
		assertFalse(C.isSerializeFileExist("UserName"));
	}
}
