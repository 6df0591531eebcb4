/*
 * Tab host that shows a bottom grid of menu items and runs the activity behind the selected item
 * inside its content area. Subclasses fill the menu by calling addItem from initItemList. onCreate
 * runs initItemList before sizing the grid, so every item must be added there. Selecting a cell
 * swaps the embedded activity, and item 0 is shown at start.
 */
package cn.com.ixtator.skyeyesbase;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.com.ixtator.skyeyesbase.model.MenuImageAdapter;
import cn.com.ixtator.skyeyesbase.model.MenuImageItemObject;

import java.util.ArrayList;

public abstract class AbsActivityGroup extends ActivityGroup {
    private MenuImageAdapter menu = null;
    /**
     * The grid position is used as the index into this list, so the order of the addItem calls
     * fixes each tab's position.
     */
    private ArrayList<MenuImageItemObject> itemList;
    private GridView gridviewToolbar;
    private LinearLayout content = null;
    private int width = 0;
    private int height = 0;
    private Intent intent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_layoutgroup);
        itemList = new ArrayList<MenuImageItemObject>();
        this.initItemList();
        gridviewToolbar = (GridView) findViewById(R.id.gridviewbar);
        content = (LinearLayout) findViewById(R.id.content);
        // initItemList must add at least one item: the column count and the cell width divide by
        // the list size, and switchActivity(0) reads the first item.
        gridviewToolbar.setNumColumns(itemList.size());
        gridviewToolbar.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 不显示选中Grid时的背景色
        gridviewToolbar.setGravity(Gravity.CENTER);
        gridviewToolbar.setVerticalSpacing(0);
        gridviewToolbar.setBackgroundColor(Color.rgb(12, 127, 208));
        // Each cell is the screen width divided by the item count and one eighth of the screen
        // height; for example, a 1080 by 1920 pixel screen with 4 items gives cells of 270 by 240.
        width = this.getWindowManager().getDefaultDisplay().getWidth()
                / itemList.size();
        height = this.getWindowManager().getDefaultDisplay().getHeight() / 8;
        menu = new MenuImageAdapter(this, itemList, width, height,
                R.drawable.menu_selected_white);
        gridviewToolbar.setAdapter(menu);
        // The adapter must exist before this call, because switchActivity moves its focus.
        switchActivity(0);
        gridviewToolbar.setOnItemClickListener(new OnItemClickListenerImpl());
    }

    protected abstract void initItemList();

    public void addItem(int id, String name, Class target) {
        MenuImageItemObject item = new MenuImageItemObject(id, name, target);
        itemList.add(item);
    }

    private void switchActivity(int id) {
        menu.setFocus(id);
        // Clearing first leaves only one embedded activity's view in the content area.
        content.removeAllViews();
        intent = new Intent(AbsActivityGroup.this, itemList.get(id).getTarget());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// Activity不重复创建
        // All tabs share this one id, and only the returned window's decor view is shown, added to
        // fill the content area.
        Window subActivity = getLocalActivityManager().startActivity(
                "subActivity", intent);
        content.addView(subActivity.getDecorView(),
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        // 当GridView中的某一项被选中时激发该方法
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switchActivity(position);
        }
    }
}
