/*
 * Shows a list of PopItem entries as a focusable drop-down menu under an anchor view, and dims the
 * host activity's window while the menu is open. The constructor keeps the activity window and its
 * attribute object, inflates the popup layout and attaches a MenuAdapter that both draws the rows
 * and handles clicks on them. Each showAsDropDown overload sets the window alpha to 0.5 before
 * showing the menu, and dismiss sets it back to 1.0. Item clicks and key presses both close the
 * menu through dismiss, so both of them undim the screen.
 */
package cn.galvivo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import popup.PopItem;

/**
 *
 * 弹出菜单的封装类
 */
public class ActionMenuPopup extends PopupWindow implements View.OnKeyListener {

    /**
     * Backing list that MenuAdapter reads directly. The constructor calls size() on it, so it must
     * not be null at construction, even though getCount tolerates null.
     */
    public List<PopItem> items;
    /**
     * Called by MenuAdapter.onItemClick after the menu has been dismissed. If it is null, a click
     * only closes the menu.
     */
    public ItemSelectListener listener;
    /**
     * Kept so that MenuAdapter.getView can inflate its row layouts with the same inflater used for
     * the content view.
     */
    public LayoutInflater inflater;

    /**
     * The activity window's attribute object. Its alpha is set to 0.5 on show and to 1.0 on
     * dismiss, and each change is written back with setAttributes.
     */
    public final WindowManager.LayoutParams windowParams;
    public Window window;

    @SuppressWarnings("deprecation")
    public ActionMenuPopup(Context context, List<PopItem> items, ItemSelectListener listener) {
        super(context);
        // Sets the size and touch behaviour before the content view is attached.
        initWindow(context);

        // The cast requires the context to be an Activity. The window taken here is the one that
        // gets dimmed.
        window = ((Activity) context).getWindow();
        windowParams = window.getAttributes();

        this.items = items;
        this.listener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.item_action_popup, null);
        setContentView(contentView);

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        // When there is exactly one entry, the divider height is zeroed. With two or more entries,
        // the layout's divider stays.
        if (items.size() == 1) {
            listView.setDividerHeight(0);
        }
        MenuAdapter adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        // Any key event that reaches the list, including Back, closes the menu through onKey.
        listView.setOnKeyListener(this);
        // The same adapter instance handles clicks, so a click resolves its item from the same
        // list that drew the rows.
        listView.setOnItemClickListener(adapter);
    }

    public interface ItemSelectListener {
        void onItemSelected(PopItem item);
    }

    /**
     * Fixes the width at 100dp, converted to pixels by AppUtil.dp2px, and lets the height wrap the
     * list. The popup is made focusable and closes on outside touches, and a background drawable
     * is set so that outside touches are delivered to it.
     */
    public final void initWindow(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        setWidth(AppUtil.dp2px(100.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void dismiss() {
        // Restores full opacity on the activity window before the superclass removes the popup.
        windowParams.alpha = 1.0f;
        window.setAttributes(windowParams);
        super.dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The isShowing guard means that calling show again while the menu is visible neither
        // re-dims the window nor re-adds the popup.
        if (!isShowing()) {
            windowParams.alpha = 0.5f;
            window.setAttributes(windowParams);
            super.showAsDropDown(anchor);
        }
    }

    @Override
    public void showAsDropDown(final View anchor, final int xoff, final int yoff) {
        // Runs the same guard and dim-then-show sequence, with x and y offsets from the anchor.
        if (!isShowing()) {
            windowParams.alpha = 0.5f;
            window.setAttributes(windowParams);
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Variant that also takes a gravity, with the same guard and dimming.
        if (!isShowing()) {
            windowParams.alpha = 0.5f;
            window.setAttributes(windowParams);
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    /**
     * Inner adapter that reads the outer items, inflater and listener. It draws each row through a
     * cached ViewHolder and closes the menu when a row is clicked.
     */
    public class MenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public class ViewHolder {
            public ImageView icon;
            public TextView title;
            public ImageView badge;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing an exception.
            return items != null ? items.size() : 0;
        }

        @Override
        public PopItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopItem item = getItem(position);
            ViewHolder holder;
            // A row's views are looked up only when the row is first inflated and are then cached
            // in the tag. Recycled rows reuse that holder, which is why every visibility below is
            // set on both branches.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_chat_action_menu, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.badge = (ImageView) convertView.findViewById(R.id.iv_round_badge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int iconRes = item.getIconRes();
            // An icon id of 0 means the row has no icon. For example, iconRes 0 hides the image,
            // and any other id shows that drawable.
            if (iconRes == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(iconRes);
            }
            // The badge only reflects whether the count is above zero. A count of 3 shows it, and
            // 0 or a negative count hides it.
            if (item.getBadgeCount() > 0) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }

            // setTextColor expects a colour value, not a colour resource id.
            holder.title.setTextColor(item.getTextColor());
            holder.title.setText(item.getName());
            return convertView;
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The menu is dismissed first, so the window is already undimmed when the listener
            // runs.
            dismiss();
            PopItem item = getItem(position);
            if (listener != null) {
                listener.onItemSelected(item);
            }
            // The click is reported to the analytics helper after the listener has returned.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

}
