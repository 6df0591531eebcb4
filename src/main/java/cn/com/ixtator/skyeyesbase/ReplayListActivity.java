/*
 * Shows the replay list screen, where the user picks a start time and a length, and a grid of
 * records that they tap to play. The start time and length live in the static fields inherited
 * from ReplayInfoActivity, so the last choice survives between visits. A tapped record's "id" is
 * passed to setPlayLayout, which subclasses fill in to switch to playback. The back key and
 * sendBreak both return to the list: back stops playback and reuses the saved root view, and
 * sendBreak rebuilds the whole list layout on the main thread.
 */
package cn.com.ixtator.skyeyesbase;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.solletix.control.DateTimePickerDialog;
import cn.solletix.utils.AndroidUtils;
import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.model.GridListAdapter;

import java.util.HashMap;

public abstract class ReplayListActivity extends ReplayInfoActivity {
    private static final String tag = "RVCSActivity";
    protected RelativeLayout root;
    protected LinearLayout content;
    protected LinearLayout head;
    protected LinearLayout footer;
    protected ImageButton footerleftBtn;
    protected ImageButton footercenterBtn;
    protected ImageButton footerrightBtn;
    protected TextView headtitleTxt;
    protected ImageButton headleftBtn;
    protected ImageButton headrightBtn;
    protected ImageButton backBtn;
    protected Spinner lenthSpinner;
    protected GridView gridview;
    protected EditText timeText;
    //是否是列表界面,true：列表，false：播放
    protected boolean isListLayout = false;
    protected GridListAdapter adapter;
    /**
     * Created in onCreate on the main thread, so the runnables it posts run there.
     */
    private Handler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenu();
        setListLayout();
        mHandler = new Handler();
    }

    public void setListLayout() {
        System.out.println("加载录像界面");
        // A new root is inflated on every call and kept, so the back key can restore this exact
        // view after playback.
        root = ((RelativeLayout) getLayoutInflater().inflate(R.layout.default_layout_video, null));
        setContentView(root);

        content = (LinearLayout) findViewById(R.id.contentpart);
        head = (LinearLayout) findViewById(R.id.headpart);
        head.setVisibility(View.GONE);
        footer = (LinearLayout) findViewById(R.id.footerpart);
        footerleftBtn = (ImageButton) findViewById(R.id.footerleftBtn);
        footerrightBtn = (ImageButton) findViewById(R.id.footerrightBtn);
        footerrightBtn = (ImageButton) findViewById(R.id.footerrightBtn);

        headtitleTxt = (TextView) findViewById(R.id.headtitleTxt);
        headtitleTxt.setText("录像回放");

        footerleftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReplayListActivity.this.finish();
            }
        });

        // isListLayout is set only after the list content is attached, which the back key relies
        // on.
        load();
        isListLayout = true;
    }

    public void load() {
        LinearLayout contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.replaylistlayout, null);
        content.addView(contentLayout);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReplayListActivity.this.finish();
            }
        });
        // The default is filled only while the static startTime is empty, so a time chosen earlier
        // is kept on later loads.
        if ("".equals(startTime)) {
            startTime = Utils.getBeforeAfterDate("", -1, 11);
        }
        timeText = (EditText) contentLayout.findViewById(R.id.timeText);
        timeText.setText(startTime);
        timeText.setOnClickListener(new DateTimeOnClick());
        // The field is read-only, so the time can only be changed through the picker dialog.
        AndroidUtils.setEditTextReadOnly(timeText);
        lenthSpinner = (Spinner) contentLayout.findViewById(R.id.lenthSpinner);
        ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"1 分钟",
                "2 分钟", "3 分钟", "4 分钟", "5 分钟", "6 分钟", "7 分钟", "8 分钟"});
        spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lenthSpinner.setAdapter(spinneradapter);
        lenthSpinner.setVisibility(View.VISIBLE);
        // Maps seconds back to a spinner index; for example, timeLen 180 gives (179)/60 = 2, which
        // is "3 分钟", and timeLen 0 selects the first entry.
        lenthSpinner.setSelection(timeLen > 0 ? (timeLen - 1) / 60 : 0);
        lenthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the index to seconds; for example, position 0 gives 60 and position 7 gives
                // 480.
                timeLen = (position + 1) * 60;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gridview = (GridView) contentLayout.findViewById(R.id.gridview);
        // dataList is inherited; the adapter shows whatever entries the class filled before load
        // ran.
        adapter = new GridListAdapter(dataList, this);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid item is a HashMap whose "id" value identifies the record to play; a
                // missing "id" key would throw here.
                setPlayLayout(((HashMap<String, Object>) parent.getAdapter()
                        .getItem(position)).get("id").toString());
            }
        });
    }

    /**
     * selectedLen is a spinner position, not seconds; timeLen changes only through the spinner's
     * selection listener.
     */
    public void setStartTimeAndTimeLen(String time, int selectedLen) {
        startTime = time;
        timeText.setText(startTime);
        lenthSpinner.setSelection(selectedLen);
    }

    /**
     * Empty hook; subclasses override it to switch to the playback view for the given record id.
     */
    public void setPlayLayout(String id) {
    };

    public void playFinish() {
        Log.i(tag, "playFinish--1");
        Log.i(tag, "playFinish--2");

    }

    /**
     * Back on the list leaves the activity; back during playback stops it and returns to the list
     * without a full rebuild.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isListLayout) {
                finish();
            } else {
                this.stop();
                // This reuses the root inflated in setListLayout, so the list keeps its state.
                setContentView(root);
                isListLayout = true;
            }
            // Returning true consumes the back key, so the activity does not also finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sendBreak() {
        // sendBreak is reached from the play executor thread, so rebuilding the views is posted to
        // the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setListLayout();
            }
        });
    }

    /**
     * Opens a date-time picker bound to timeText; other code reads startTime, not the text field.
     */
    public final class DateTimeOnClick implements View.OnClickListener {

        public void onClick(View v) {
            DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(ReplayListActivity.this);

            dateTimePicKDialog.dateTimePicKDialog(timeText, 0);
        }
    }
}
