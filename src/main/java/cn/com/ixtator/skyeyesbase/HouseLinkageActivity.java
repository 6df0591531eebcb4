/*
 * Abstract activity that shows the home linkage items as a three-column menu of toggle tiles,
 * using a socket client that the subclass supplies through getClient. load sends a linkage-load
 * request, and its result, a BinList, becomes the list from which addMenu rebuilds dataList before
 * displayMenu runs on the UI thread. Each tile gets an ItemOnClick holding its io value and
 * current state. A click checks isOperate, flips the state and sends an OperateLinkage request,
 * and a successful reply updates the tile's selected look and shows a message.
 */
package cn.com.ixtator.skyeyesbase;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.solletix.object.BinList;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.SockectClient;
import cn.com.ixtator.skyeyesbase.process.Operate;
import cn.com.ixtator.skyeyesbase.process.OperateLinkage;
import cn.com.ixtator.skyeyesbase.process.OperateLinkageLoad;

public abstract class HouseLinkageActivity extends MainMenuActivity {

    private final static String tag = "HouseLinkageActivity";

    private OperateLinkageLoad linkageLoad;
    private BinList list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is sent here, and the menu fills in only when the asynchronous result
        // arrives.
        load();
        setTitle("家居联动");
    }

    @Override
    protected void addMenu() {
        colnum = 3;
        padding_in_dp = 30;
        setPadding(0);
        setTextColor(Color.WHITE);
        dataList.clear();
        // Before the load result arrives, list is null and the menu stays empty.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each row adds a name, an icon, a click listener and a selected flag to dataList.
                dataList.put(false,
                        "name", list.getValue(i, "name"));
                dataList.put(true,
                        "icon", R.drawable.vs_dm_icon);
                dataList.put(
                        true,
                        "listener",
                        new ItemOnClick(Integer.parseInt(list.getValue(i, "id")
                                .toString()), Integer.parseInt(list.getValue(i,
                                "state").toString())));
                // Rows whose state is 1 are drawn selected.
                dataList.put(
                        true,
                        "isSelected",
                        Integer.parseInt(list.getValue(i, "state").toString()) == 1);
            }
        }
    }

    @Override
    protected void load() {
        linkageLoad = new OperateLinkageLoad(HouseLinkageActivity.this, new Operate.IOperateResult() {
            @Override
            public void toResult(final Operate optObj, ASocketApp.REQUST req, Object message) {
                // addMenu runs on the callback's thread, and only displayMenu is moved to the UI
                // thread.
                list = (BinList) message;
                Log.d(tag, list.getItem().toString());
                addMenu();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayMenu();
                    }

                });
            }
        });
        linkageLoad.send(getClient());
    }

    /**
     * flag is the requested new state, and on success the tile is marked selected exactly when
     * flag is 1.
     */
    private void operate(final View v, final int io, final int flag) {
        OperateLinkage olObj = new OperateLinkage(HouseLinkageActivity.this,
                new Operate.IOperateResult() {

                    @Override
                    public void toResult(final Operate optObj, ASocketApp.REQUST req,
                            Object message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                singleOnClick(v, flag == 1);
                            }
                        });
                        // The message is requested after the tile update is posted, not after it
                        // has run.
                        optObj.showMessage("操作成功");
                    }
                });
        olObj.send(getClient(), io, flag);
    }

    protected abstract SockectClient getClient();

    public class ItemOnClick implements android.view.View.OnClickListener {

        private int io;
        /**
         * Starts as the state the row had when the menu was built and is flipped on each allowed
         * click.
         */
        private int state = 0;

        public ItemOnClick(int io, int state) {
            this.io = io;
            this.state = state;
        }

        @Override
        public void onClick(View v) {
            // Reads isOperate from list row io; a value of 0 blocks the toggle and shows a toast
            // instead.
            if (Integer.parseInt(list.getValue(io, "isOperate").toString()) == 0) {
                Toast.makeText(HouseLinkageActivity.this, "当前联动功能别墅机被禁用", Toast.LENGTH_SHORT).show();
            } else {
                // The state flips before sending: a tile in state 1 sends 0 and is shown
                // unselected when the reply arrives.
                state = state == 1 ? 0 : 1;
                Log.d(tag, "state=" + state);
                operate(v, io, state);
            }
        }
    }

}
