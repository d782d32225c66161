/*
 * Binds a flat list of ListElement rows into device_item views. Rows without a parent show a fold
 * or unfold icon according to their expanded flag. Child rows show a camera icon, which is hidden
 * in view mode; in favorite mode they instead get an indented layout whose second line is the
 * owning device's name. The check icon mirrors each row's select flag and passes taps, with the
 * row position, to an optional OnCheckClickListener.
 */
package com.mm.android.direct.gdmsspad.list;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.db.DeviceManager;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter{
    
    private Context mContext;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear on the next
     * getView once the view is told to refresh.
     */
    private ArrayList<ListElement> mData;
    private FragmentActivity mActivity;     
    /**
     * Fixed at construction. When true, it hides the left icon of child rows and takes precedence
     * over favorite mode.
     */
    private boolean mIsViewMode;
    /**
     * Only read for child rows while view mode is off; defaults to false until setIsFavoritMode is
     * called.
     */
    private boolean mIsFavoritMode;
    private int mCollapseIcon;
    private int mExpandIcon;
    private int mChannelIcon;
    private OnCheckClickListener mCheckClickListener;
    
    public ChannelListAdapter(Context context, ArrayList<ListElement> channels,
            boolean isViewMode) {
    	// The context must be a FragmentActivity, or this cast throws ClassCastException; the
    	// activity type later decides whether check icons are shown.
    	mActivity = (FragmentActivity) context;
        mContext = context;
        mData = channels;
        mIsViewMode = isViewMode;
        mCollapseIcon = R.drawable.cameralist_fold;
        mExpandIcon = R.drawable.cameralist_unfold;
        mChannelIcon = R.drawable.cameralist_camera;
    }
    
    public void setIsFavoritMode(boolean isFavoritMode){
    	mIsFavoritMode = isFavoritMode;
    }
    
    public void setOnCheckClickListener(OnCheckClickListener checkClickListener){
        mCheckClickListener = checkClickListener;
    }
    
    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a row.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ListElement getItem(int position) {
        // Positions at or past the end return null instead of throwing; a negative position still
        // reaches ArrayList.get and throws.
        return position >= mData.size() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if(convertView == null){
            // Inflated without a parent, so the view is not attached here; the ListView attaches
            // it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_item, null);
            holder = new ViewHolder();
            
            holder.maginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
            holder.secondTitle = (TextView) convertView.findViewById(R.id.device_item_second_desc);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
            // Padding is captured from the freshly inflated layout so that every bind can restore
            // it, because favorite-mode child rows overwrite it on a view that may later be
            // recycled.
            holder.padLeft = convertView.getPaddingLeft();
            holder.padTop = convertView.getPaddingTop();
            holder.padRight = convertView.getPaddingRight();
            holder.padBottom = convertView.getPaddingBottom();
            
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Indexes mData directly, which relies on getCount having already reported a non-null list
        // of at least this size.
        ListElement element = mData.get(position);
        holder.title.setText(element.getName());
        // Every property a branch below may change is reset first, because convertView may be a
        // recycled row. Without this, for example, a parent row reusing a favorite child's view
        // would keep its second title and indent.
        holder.maginIcon.setVisibility(View.GONE);
        holder.leftIcon.setVisibility(View.VISIBLE);
        // Inside DoorActivity the check icon is never shown.
        if(mActivity instanceof DoorActivity){
        	 holder.checkIcon.setVisibility(View.GONE);
        } else{
             holder.checkIcon.setVisibility(View.VISIBLE); 
        }
        holder.secondTitle.setVisibility(View.GONE);
        convertView.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
        holder.title.setTextColor(mContext.getResources().getColorStateList(R.color.camerlist_text_selector));
        
        // A new listener is set on each bind so that it captures this call's final position; a
        // recycled view therefore reports its current row, not the row it was first built for.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mCheckClickListener != null){
                    mCheckClickListener.onCheckClick(position);
                }
            }
        });
        
        // Parent rows: the icon shows the unfold drawable when expanded and the fold drawable when
        // collapsed.
        if(!element.isMhasParent()){
            if (element.isExpanded()) {
                holder.leftIcon.setBackgroundResource(mExpandIcon);
            } else {
                holder.leftIcon.setBackgroundResource(mCollapseIcon);
            }
        }
        else{
            // INVISIBLE rather than GONE keeps the margin icon's space, which indents child rows
            // under their parent.
            holder.maginIcon.setVisibility(View.INVISIBLE);
            holder.leftIcon.setBackgroundResource(mChannelIcon);
            if(mIsViewMode){
                holder.leftIcon.setVisibility(View.GONE);
            }
            else if(mIsFavoritMode){
            	// Converts 16 dp left and 3 dp top and bottom to pixels with zero right padding;
            	// the reset above undoes this on the next bind.
            	convertView.setPadding(UIUtility.dip2px(mContext, 16), UIUtility.dip2px(mContext, 3), 0, UIUtility.dip2px(mContext, 3));
                holder.secondTitle.setVisibility(View.VISIBLE);
                // The element id is treated as a channel id to find the owning device, whose name
                // fills the second line.
                String devName = DeviceManager.instance().getDeviceByChannelID(element.getId()).getDeviceName();
                holder.secondTitle.setText(devName);
            }
        }
        // The check drawable always follows the element's select flag, so a recycled view never
        // shows a stale check.
        if(element.isSelect()) {
            holder.checkIcon.setImageResource(R.drawable.cameralist_body_check_h);
        } else {
            holder.checkIcon.setImageResource(R.drawable.cameralist_body_check_n);
        }
        return convertView;
    }
    
    /**
     * Caches child views and the layout's original padding per inflated row, stored as the view
     * tag so findViewById runs only once per row view.
     */
    class ViewHolder{
        ImageView maginIcon;
        ImageView leftIcon;
        TextView title;
        TextView secondTitle;
        ImageView checkIcon;
        int padLeft;
        int padTop;
        int padRight;
        int padBottom;
    }
    

}
