/*
 * Supplies a grid with four fixed menu entries, each an icon and a title string resource. getView
 * inflates a cell only when no recycled view is given, binds a ViewHolder to it, and keeps the
 * holder in the view's tag. It then fills the icon and title for the requested position. The
 * single click listener passed in is set on each new cell, and the holder's data field is updated
 * on every bind, so the item under a cell can be read from its tag.
 */
package com.galbevio.ykt.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.ykt.R;

import java.util.ArrayList;

public class MyGridAdapter extends BaseAdapter {
    private final ArrayList<MyGridAdapter.MenuItem> dataArray = new ArrayList<>();
    private final LayoutInflater inflater;
    private final View.OnClickListener listener;

    MyGridAdapter(LayoutInflater inflater, View.OnClickListener listener) {
        this.inflater = inflater;
        this.listener = listener;
        // The order added here is the order shown. The ids are not positions; for example,
        // MENU_TODO is 99 but sits at position 3.
        dataArray.add(new MenuItem(MenuItem.MENU_HISTORY, R.drawable.icon_transaction_history, R.string.balance_history));
        dataArray.add(new MenuItem(MenuItem.MENU_LOAD, R.drawable.icon_recharge, R.string.charge_balance));
        dataArray.add(new MenuItem(MenuItem.MENU_PASS_CHANGE, R.drawable.icon_modify_password, R.string.change_password));
        dataArray.add(new MenuItem(MenuItem.MENU_TODO, R.drawable.icon_stay_tuned, R.string.todo));
    }


    @Override
    public int getCount() {
        return dataArray.size();
    }

    @Override
    public Object getItem(int i) {
        return dataArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must use the position or the MenuItem rather than
        // this id.
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.menu_item1, viewGroup, false);
            viewHolder = new ViewHolder();
            ButterKnife.bind(viewHolder, view);
            view.setTag(viewHolder);
            // The listener is set once when the cell is created and recycled cells keep it, so one
            // listener handles every cell.
            view.setOnClickListener(listener);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        MenuItem data = (MenuItem) getItem(i);
        // Refreshing data here keeps a recycled cell's holder pointing at its current item rather
        // than the one it showed before.
        viewHolder.data = data;
        viewHolder.iconImage.setImageResource(data.imageResId);
        viewHolder.titleText.setText(data.titleResId);
        return view;
    }

    public static class ViewHolder {
        MenuItem data;
        @Bind(R.id.tv_title)
        TextView titleText;
        @Bind(R.id.iv_icon)
        ImageView iconImage;
    }

    public static class MenuItem {
        public static final int MENU_HISTORY = 1;
        public static final int MENU_LOAD = 2;
        public static final int MENU_PASS_CHANGE = 3;
        public static final int MENU_TODO = 99;
        int id;
        @DrawableRes
        int imageResId;
        @StringRes
        int titleResId;

        public MenuItem(int id, int imageResId, int titleResId) {
            this.id = id;
            this.imageResId = imageResId;
            this.titleResId = titleResId;
        }
    }
}
