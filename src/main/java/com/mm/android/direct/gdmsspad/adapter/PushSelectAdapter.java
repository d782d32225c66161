/*
 * Lists PushNode parents in device_item rows, each showing its title, a next arrow and a summary
 * of which of its child nodes are checked. The summary is rebuilt from getPushItems on every bind,
 * so changes to child check states appear once the list is redrawn.
 */
package com.mm.android.direct.gdmsspad.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.push.PushNode;

import java.util.ArrayList;

public class PushSelectAdapter extends BaseAdapter {
    private ArrayList<PushNode> mPushParents;
    private LayoutInflater mInflater;

    public PushSelectAdapter(Context context, ArrayList<PushNode> pushParents) {
        mInflater = LayoutInflater.from(context);
        mPushParents = pushParents;
    }

    public PushSelectAdapter(Bundle bundle, Context context) {
        this.mPushParents = (ArrayList<PushNode>) bundle.getSerializable("data");
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list, as from a bundle without "data", gives an empty list view instead of an
        // exception.
        return mPushParents == null ? 0 : mPushParents.size();
    }

    @Override
    public PushNode getItem(int position) {
        return mPushParents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_item, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
            holder.state = (TextView) convertView.findViewById(R.id.device_state);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PushNode pushBean = mPushParents.get(position);
        // The left icon is always hidden and the state text and arrow are always shown, so each
        // row looks the same whatever the recycled view held before.
        holder.icon.setVisibility(View.GONE);
        holder.state.setVisibility(View.VISIBLE);
        // The state text is cleared before it is filled, because a recycled row may still hold the
        // previous parent's channel names.
        holder.state.setText("");
        holder.arrowIcon.setVisibility(View.VISIBLE);
        holder.arrowIcon.setImageResource(R.drawable.common_body_next);
        holder.name.setText(pushBean.getTitle());
        ArrayList<String> channelNames = new ArrayList<String>();
        for (PushNode item : pushBean.getPushItems()) {
            if (item.isChecked()) {
                channelNames.add(item.getTitle());
            }
        }
        // Joins the checked child titles with two spaces. The loop breaks after the last title, so
        // no trailing separator is added: checked A and C with unchecked B give "A  C". With no
        // child checked the text stays empty.
        if (channelNames.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < channelNames.size(); i++) {
                sb.append(channelNames.get(i));
                if (i == channelNames.size() - 1) {
                    break;
                }
                sb.append("  ");
            }
            holder.state.setText(sb.toString());
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon, arrowIcon;
        TextView name, state;
    }
}
