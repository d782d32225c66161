/*
 * Shows a list of alarm type items in a focusable popup and reports which one the user picked. The
 * constructor keeps the caller's list and builds a list view whose inner adapter reads that same
 * list. It then sizes the window. A row tap dismisses the window and then passes the tapped item
 * to the registered listener. Every dismissal, whether from a tap, an outside touch or the back
 * key, also calls the listener's onDismiss.
 */
package com.mm.android.direct.gdmsspad.push;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

import java.util.ArrayList;

public class AlarmTypePopWindow extends PopupWindow {

    private Context mContext;

    /**
     * Held by reference rather than copied. The adapter and the click handler both index into it
     * by the same position, so a tapped row always maps to the item drawn in it.
     */
    private ArrayList<AlarmTypeItem> mItems;

    private ListView mListView;

    private AlarmTypeListPopListener mListener;

    public AlarmTypePopWindow(Context context, ArrayList<AlarmTypeItem> pushLinkDeviceCs, int width, int height) {
        super();
        mContext = context;
        mItems = pushLinkDeviceCs;
        initListView();
        setWidth(width);
        setHeight(height);
        // A background drawable is set so that, with outside touches enabled and focus taken, a
        // touch outside the window dismisses it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        update();
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    /**
     * May be left unset; both callbacks check for null before using it.
     */
    public void setAlarmTypeListPopListener(AlarmTypeListPopListener listener) {
        this.mListener = listener;
    }

    private void initListView() {
        View typeListView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.push_alarmtype_spinner, null);
        mListView = (ListView) typeListView.findViewById(R.id.alarmtype_listview);
        AlarmTypeAdapter adapter = new AlarmTypeAdapter(mContext);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first fires the OnDismissListener, so for a single tap the listener
                // receives onDismiss before onClick.
                dismissDialg();
                if (mListener != null) {
                    mListener.onClick(mItems.get(position));
                }
            }
        });
        this.setContentView(typeListView);
    }

    private void dismissDialg() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    class AlarmTypeAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public AlarmTypeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mItems.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the boxed position, not the AlarmTypeItem; the item itself is always read
            // from mItems.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The right icon is hidden and the text centred only when a row is first inflated.
            // Recycled rows keep those settings and only get new text, through the holder stored
            // in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate( R.layout.common_list_item, null);
                holder = new ViewHolder();
                convertView.findViewById(R.id.item_right_icon).setVisibility(View.INVISIBLE);
                holder.groupName = (TextView) convertView.findViewById(R.id.item_text);
                holder.groupName.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.groupName.setText(mItems.get(position).getShowType());
            return convertView;
        }

        class ViewHolder {
            TextView groupName;
        }
    }

    public interface AlarmTypeListPopListener {
        public void onClick(AlarmTypeItem device);

        public void onDismiss();
    }
}
