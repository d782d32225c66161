/*
 * Builds a help menu from the raw XML resource help_listitems and shows the selected topic's HTML
 * page in a child pane beside the list. parseDemosXml streams the XML through android.sax
 * listeners into HelpItem entries, keeping only ids found in UIUtility.getFunctionItems or in a
 * fixed set. MyAdapter renders mData and disables the row at mCurrentID. A click on a different
 * row updates mCurrentID, and switchContent puts a new HelpWebViewFragment with that item's title
 * and file into R.id.right_fragment. mCurrentID serves both as the list position and as the index
 * into mData.
 */
package com.mm.android.direct.gdmsspad.help;

import android.os.Bundle;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.common.baseClass.BaseFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HelpFragment extends BaseFragment {
	private MyAdapter mAdapter;

	/**
	 * Index into mData of the topic shown. It starts from the "helpId" argument (0 if absent) and
	 * must stay below mData.size(), or ArrayList.get throws IndexOutOfBoundsException in
	 * switchContent.
	 */
	private int mCurrentID = 0;

	private ArrayList<HelpItem> mData;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	public android.view.View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_fragment_layout, container, false);
		initDate();
		initViewElement(view);
		// The first pane is loaded at once for the item at mCurrentID, so an empty parse result
		// fails here.
		HelpWebViewFragment fragment = new HelpWebViewFragment();
		switchContent(fragment, false);
		return view;
	};

	@Override
	public void handleMessege(Message msg) {

	}

	private void initDate() {
		mCurrentID = getArguments().getInt("helpId", 0);
		mData = parseDemosXml();
		mAdapter = new MyAdapter();
	}

	private void initViewElement(View view) {
		initTitle();
		ListView listview = (ListView) view.findViewById(R.id.listview);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Integer.valueOf(mAdapter.getItem(position).id);
				// Clicking the row already shown does nothing. For example, with mCurrentID 0,
				// clicking position 2 loads item 2 and repaints the list, so row 2 becomes
				// disabled and row 0 enabled.
				if (mCurrentID != position) {
					mCurrentID = position;
					HelpWebViewFragment fragment = new HelpWebViewFragment();
					switchContent(fragment, false);
				}
			}
		});

	}

	private void initTitle() {

	}

	/** 切换内容 */
	private void switchContent(Fragment fragment, boolean need_change_url) {
		Bundle bundle = new Bundle();
		bundle.putInt("helpTitle", mData.get(mCurrentID).titleID);
		bundle.putString("helpUrl", mData.get(mCurrentID).helpFileName);

		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 从相关显示项的XML文件中读取配置的相关数据
	 */
	private ArrayList<HelpItem> parseDemosXml() {
		final ArrayList<HelpItem> items = new ArrayList<HelpItem>();
		// One mutable HelpItem is shared by every listener and refilled for each item element; the
		// end listener stores what copyObj returns rather than this shared object. Fields are not
		// cleared between items, so a missing child element keeps the previous item's value.
		final HelpItem currentItem = new HelpItem();
		final String xml[];
		xml = UIUtility.getFunctionItems(getActivity());
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// When getFunctionItems returns null, nothing is filtered and every item is kept.
				// Otherwise ids "-1", "-2", "9" and "10" are always kept, and the rest only on an
				// exact string match; an item with id "3" is dropped unless "3" is in the list.
				if (xml != null) {
					boolean has = false;
					if (currentItem.id.equals("-1") || currentItem.id.equals("-2") || currentItem.id.equals("9") || currentItem.id.equals("10")) {
						has = true;
					} else {
						for (int i = 0; i < xml.length; i++) {
							if (xml[i].equals(currentItem.id)) {
								has = true;
								break;
							}
						}
					}
					if (!has) {
						return;
					}
				}
				items.add(currentItem.copyObj());
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				// With a null type the value must be a full "type/name" resource name.
				// getIdentifier returns 0 when nothing matches, and getView later passes that id
				// to getString.
				int titleID = getResources().getIdentifier(value, null, getActivity().getPackageName());

				currentItem.titleID = titleID;
			}
		});
		item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				currentItem.id = value;
			}
		});
		item.getChild("htmlFile").setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				currentItem.helpFileName = value;
			}
		});
		InputStream in = null;
		try {
			in = getResources().openRawResource(R.raw.help_listitems);
			// Parsing runs synchronously on the calling thread. Any failure, including a missing
			// resource, is rethrown unchecked, so the fragment fails to build rather than showing
			// a partial list.
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return items;
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HelpItem getItem(int positon) {
			return mData.get(positon);
		}

		@Override
		public long getItemId(int positon) {
			return positon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View holder reuse: the findViewById lookups run once per inflated row, and recycled
			// rows read the holder from the tag. Inflating with a null parent means the inflater
			// does not apply the root's layout params from XML.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.device_item, null);
				holder.deviceId = (TextView) convertView.findViewById(R.id.device_item_id);
				holder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.deviceImage = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.deviceArrow = (ImageView) convertView.findViewById(R.id.device_arrow);
				holder.view = convertView.findViewById(R.id.device_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String id = mData.get(position).id;
			int resID = mData.get(position).titleID;
			String name = getString(resID);
			holder.deviceId.setText(id);
			holder.deviceName.setText(name);
			holder.deviceImage.setVisibility(View.GONE);
			holder.deviceArrow.setVisibility(View.GONE);
			// The row at mCurrentID is disabled to mark the current topic; it moves only when
			// switchContent calls notifyDataSetChanged.
			if (position != mCurrentID) {
				holder.view.setEnabled(true);
				holder.deviceName.setEnabled(true);
			} else {
				holder.view.setEnabled(false);
				holder.deviceName.setEnabled(false);
			}

			return convertView;
		}

		class ViewHolder {
			TextView deviceId;
			TextView deviceName;
			ImageView deviceImage;
			ImageView deviceArrow;
			View view;
		}
	}
}
