/*
 * Lets the user pick a country from a dialog-sized list loaded from the countries XML resource,
 * then saves the choice. Each row is a map with "name" and "value". Rows whose value is "title"
 * are letter headers, and CountryAdapter records their positions in mIndexer so the side letter
 * bar can jump to them. Tapping the search bar switches to search mode, where typed text filters
 * countries by name prefix, and picking a result jumps back to it in the full list. A pick enables
 * Complete, which stores the value, passes it to INameSolution and finishes; back presses and
 * outside touches do nothing here.
 */
package com.mm.android.direct.gdmsspad;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmsspad.widget.CountryLetterListView;
import com.mm.common.baseClass.BaseActivity;
import com.mm.logic.utility.SharedPreferUtility;
import com.mm.logic.utility.UIUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class SplashCountrySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CountryLetterListView.OnTouchingLetterChangedListener {
    private ListView mCityListView;

    private CountryLetterListView mCountryLetterListView;

    private CountryAdapter mCityListAdapter;

    /**
     * The name drives the checkmark in the adapter. The value stays empty until a country row is
     * picked, and it is what Complete saves.
     */
    private String mSelectedCountryName = "";
    private String mSelectedCountryValue = "";

    private List<Map<String,String>> mCountryList;
    private boolean mIsCountrySearchMode = false;
    /**
     * Filter results; the adapter shows this list only while the search text is non-empty.
     */
    private List<Map<String,String>> mSearchCountryList;
    private View mDeviceSearchNormal;
    private View mDeviceSearchSearch;
    private View mDeviceSearchCancel;
    private EditText mDeviceSearchEdit;
    private TextView mTitleRight;

    /**
     * Maps a header name to its position in mCountryList. It is filled by the CountryAdapter
     * constructor, so initData must run before initUI.
     */
    private HashMap<String, Integer> mIndexer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_country_select);
        setFinishOnTouchOutside(false);
        setWindowsSize();
        initData();
        initUI();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Window height is the smaller of the screen height minus the status bar and
     * popup_body_height. For example, a 1200 px screen with a 50 px status bar and a 900 px
     * dimension gives 900. Width is always popup_body_width.
     */
    private void setWindowsSize() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int wHeight = display.getHeight() - UIUtility.getStatusBarHeight(this);
        int dHeight = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = wHeight > dHeight ? dHeight : wHeight;
        params.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
        getWindow().setAttributes(params);
    }

    private void initData() {
        mCountryList = getData();
        mSearchCountryList = new ArrayList<>();
        mIndexer = new HashMap<>();
    }

    private void initUI() {
        mTitleRight = (TextView)findViewById(R.id.splash_country_select_complete);
        mTitleRight.setOnClickListener(this);
        // setOnClickListener marks the view clickable, so the disabling must come after it.
        // Complete stays dimmed and inert until onItemClick enables it.
        mTitleRight.setClickable(false);
        mTitleRight.setAlpha(0.33f);

        mCityListView = (ListView) findViewById(R.id.city_list);
        mCountryLetterListView = (CountryLetterListView) findViewById(R.id.cityLetterListView);
        mCountryLetterListView.setOnTouchingLetterChangedListener(this);

        mCityListAdapter = new CountryAdapter(this, mCountryList);
        mCityListView.setAdapter(mCityListAdapter);
        mCityListView.setOnItemClickListener(this);

        mDeviceSearchNormal = findViewById(R.id.device_search_normal);
        mDeviceSearchNormal.setOnClickListener(this);
        mDeviceSearchSearch = findViewById(R.id.device_search_search);
        mDeviceSearchCancel = findViewById(R.id.device_search_cancel);
        mDeviceSearchCancel.setOnClickListener(this);
        mDeviceSearchEdit = (EditText) findViewById(R.id.device_search_search_edit);
        mDeviceSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes are ignored outside search mode, which also lets onSearchCancel
                // clear the text after leaving search mode without filtering again.
                if (mIsCountrySearchMode) {
                    if ("".equals(s.toString())) {
                        // the full list is shown again, so no search results apply
                        mSearchCountryList.clear();
                        mCityListAdapter.updateData(mCountryList);
                    } else {
                        mSearchCountryList.clear();
                        for (Map<String,String> m:mCountryList) {
                            // Case-insensitive prefix match that skips header rows; for example,
                            // typing "ca" keeps every name starting with "Ca" or "CA".
                            if (m.get("name").toLowerCase().startsWith(s.toString().toLowerCase()) && !"title".equals(m.get("value").toLowerCase())) {
                                mSearchCountryList.add(m);
                            }
                        }
                        mCityListAdapter.updateData(mSearchCountryList);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only reachable after a selection, so the saved value is non-empty. The value goes
            // both to shared preferences and, together with a fixed relay address, to
            // INameSolution.
            case R.id.splash_country_select_complete:{
                hindSoftKeyboard();
                SharedPreferUtility.setIsFirstSelectCountry(this,mSelectedCountryValue);
                INameSolution.instance().setTcpRelayInfo("strategy.cloud.example:443",mSelectedCountryValue);
                finish();
            } break;
            case R.id.device_search_normal:{
                // Swaps the plain search bar for the edit field and cancel button, then focuses
                // the field and opens the keyboard.
                mIsCountrySearchMode = true;
                mDeviceSearchSearch.setVisibility(View.VISIBLE);
                mDeviceSearchNormal.setVisibility(View.GONE);
                mDeviceSearchCancel.setVisibility(View.VISIBLE);
                mDeviceSearchEdit.requestFocus();
                showInputMethod();
            }break;
            case R.id.device_search_cancel:{
                onSearchCancel();
            }break;
            default:break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Empty search text shows the full list while mSearchCountryList stays cleared. The size
        // check therefore sends such clicks to the full-list branch, where position indexes
        // mCountryList.
        if (mIsCountrySearchMode && mSearchCountryList.size() > 0) {
            mSelectedCountryName = mSearchCountryList.get(position).get("name");
            mSelectedCountryValue = mSearchCountryList.get(position).get("value");
            // Finds the picked name in the full list. With duplicate names the last match wins,
            // and -1 remains if nothing matches.
            int selectPosition = -1;
            for (int i = 0; i < mCountryList.size(); i++) {
                if (mCountryList.get(i).get("name").equals(mSelectedCountryName)) {
                    selectPosition = i;
                }
            }
            mCityListAdapter.updateData(mCountryList);
            mCityListView.requestFocusFromTouch();
            mCityListView.setSelection(selectPosition);
            onSearchCancel();
        } else {
            // Clicks on header rows are ignored and keep the previous selection; updateData
            // redraws the list so the checkmark moves.
            if (!mCountryList.get(position).get("value").equals("title")) {
                mSelectedCountryName = mCountryList.get(position).get("name");
                mSelectedCountryValue = mCountryList.get(position).get("value");
                mCityListAdapter.updateData(mCountryList);
            }
        }
        // Complete becomes available once a country is chosen; a header click chooses none.
        if (!"".equals(mSelectedCountryValue)) {
            mTitleRight.setClickable(true);
            mTitleRight.setAlpha(1);
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters that have no header in the list are ignored.
        if(mIndexer .get(s) != null){
            int position = mIndexer .get(s);
            mCityListView.setSelection(position);
        }
    }

    private void onSearchCancel(){
        // Search mode is cleared before the text reset so the watcher does not filter on the
        // emptied text; the full list is then restored.
        mIsCountrySearchMode = false;
        mDeviceSearchSearch.setVisibility(View.GONE);
        mDeviceSearchNormal.setVisibility(View.VISIBLE);
        mDeviceSearchCancel.setVisibility(View.GONE);
        mDeviceSearchEdit.setText("");
        hindSoftKeyboard();
        mCityListAdapter.updateData(mCountryList);
    }

    /**
     * Each item start tag yields one map, with its name attribute as name and its element text as
     * value. nextText advances to the end tag, and next() then moves past it. On a parse or read
     * error the rows gathered so far are returned, and a non-null parser is closed in every case.
     */
    private List<Map<String,String>> getData() {
        List<Map<String,String>> countryList = new ArrayList<>();
        XmlResourceParser xrp = this.getResources().getXml(R.xml.countries);
        if (xrp != null){
            try {
                while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    if (xrp.getEventType() == XmlResourceParser.START_TAG && xrp.getName().equals("item")) {
                        Map<String, String> map = new HashMap<>();
                        String name = xrp.getAttributeValue(null,"name");
                        map.put("name",name);
                        map.put("value",xrp.nextText());
                        countryList.add(map);
                    }
                    xrp.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                xrp.close();
            }
        }
        return countryList;
    }

    public class CountryAdapter extends BaseAdapter {
        private Context mContext;
        private List<Map<String,String>> mData;

        public CountryAdapter(Context context, List<Map<String,String>> data) {
            mContext = context;
            mData = data;
            // Builds the letter index only from the list given here. updateData swaps lists
            // without touching the index, so its positions refer to the full list passed at
            // creation.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).get("value").equals("title")) {
                    mIndexer .put(data.get(i).get("name"), i);
                }
            }
        }

        /**
         * Replaces the shown list by reference and redraws. The filtered list and the full list
         * share the same map objects.
         */
        public void updateData(List<Map<String,String>> dataList) {
            mData = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder tags, so each branch sets every style attribute.
         * This keeps a recycled view from carrying a header's gray, disabled, 30 dp look onto a
         * country row, or the reverse.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.splash_country_item,parent,false);
                holder = new ViewHolder();
                holder.letterLayout = (RelativeLayout) convertView.findViewById(R.id.country_item_layout);
                holder.countryName = (TextView) convertView.findViewById(R.id.country_name);
                holder.countrySelectImage = (ImageView) convertView.findViewById(R.id.country_select_image);
                convertView.setTag(holder) ;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.countryName.setText(mData.get(position).get("name"));
            if (mData.get(position).get("value").equals("title")) {
                holder.countryName.setTextColor(getResources().getColor(R.color.colour_device_search_gray));
                holder.countryName.setEnabled(false);
                holder.letterLayout.setBackgroundColor(getResources().getColor(R.color.listview_item_bg_color));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.letterLayout.getLayoutParams();
                lp.height = UIUtility.dip2px(SplashCountrySelectActivity.this,30);
                holder.letterLayout.setLayoutParams(lp);
            } else {
                holder.countryName.setTextColor(getResources().getColor(R.color.white));
                holder.countryName.setEnabled(true);
                holder.letterLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.letterLayout.getLayoutParams();
                lp.height = UIUtility.dip2px(SplashCountrySelectActivity.this,36);
                holder.letterLayout.setLayoutParams(lp);
            }
            // Selection is matched by name, so the checkmark appears in both the full and the
            // filtered list.
            if (mSelectedCountryName.equals(mData.get(position).get("name"))) {
                holder.countrySelectImage.setVisibility(View.VISIBLE);
            } else {
                holder.countrySelectImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            RelativeLayout letterLayout;
            TextView countryName;
            ImageView countrySelectImage;
        }
    }
}
