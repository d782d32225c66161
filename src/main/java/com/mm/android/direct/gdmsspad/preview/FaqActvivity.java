/*
 * Lists question and answer pairs from the question and answer string arrays and scrolls to one
 * entry. The entry comes from the code intent extra: getError maps known codes to list positions,
 * and a missing code (-1) or an unknown code gives position 2. onCreate sets selectedPosition
 * before initList uses it, and initData fills data before the adapter reads it. An invisible title
 * button is wired to open CommonWebViewActivity on a feedback page chosen by the default locale's
 * country.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqActvivity extends BaseFragmentActivity {

	/**
	 * Built once in initData; FaqAdapter reads it by index, so its order is the order of the list.
	 */
	private List<FaqEntity> data;
	private ListView listView;
	private int selectedPosition;
	private LayoutInflater mInflater;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_faq);
		mInflater = LayoutInflater.from(this);
		// -1 marks a missing extra, which falls through to position 2.
		int code = getIntent().getIntExtra("code", -1);
		LogHelper.i("info", "code=" + code, null);
		if (code != -1) {
			selectedPosition = getError(code);
			LogHelper.i("info", "postion=" + selectedPosition, null);
		}else{
			selectedPosition = 2;
		}
		initTitle();

		initData();
		initList();
	}

	private void initTitle() {
		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
		ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_left_image
				.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_right_image.setBackgroundResource(R.drawable.common_nav_feedback);
		// The button is hidden, yet its click listener is still attached below.
		title_right_image.setVisibility(View.INVISIBLE);
		title_right_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = URL_EN;
				// Only the country code CN selects the first page; any other country uses the
				// second.
				if (Locale.getDefault().getCountry().equals("CN"))
					url = URL_CN;

				Intent intent = new Intent();
				intent.putExtra("URL", url);
				// A string resource id, which CommonWebViewActivity passes to getString for its
				// title.
				intent.putExtra("title_center", R.string.fun_feedback);
				intent.setClass(FaqActvivity.this, CommonWebViewActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		title_left_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_center.setText(R.string.faq_text);
	}

	private void initList() {
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new FaqAdapter());
		// setSelection jumps to the entry at once, and smoothScrollToPosition then animates to the
		// same entry.
		listView.setSelection(selectedPosition);
		listView.smoothScrollToPosition(selectedPosition);
	}

	private void initData() {
		data = new ArrayList<FaqEntity>();

		String[] question = getResources().getStringArray(R.array.question);
		String[] answer = getResources().getStringArray(R.array.answer);

		// Pairs are matched by index, so answer must have at least as many entries as question;
		// any extra answers are ignored.
		for (int i = 0; i < question.length; i++) {
			FaqEntity faq = new FaqEntity();
			faq.question = question[i];
			faq.answer = answer[i];
			data.add(faq);
		}
	}
	
	private static final String URL_CN = "https://mobile.vendor.example/feedback/feedback.jsp?lang=cn";
	private static final String URL_EN = "https://mobile.vendor.example/feedback/feedback.jsp";
	class FaqAdapter extends BaseAdapter {
	
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.preview_faqitem, null);
				viewholder.question = (TextView) convertView.findViewById(R.id.question);
				viewholder.answer = (TextView) convertView.findViewById(R.id.answer);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			viewholder.question.setText(data.get(position).question);
			viewholder.answer.setText(data.get(position).answer);

			return convertView;
		}
	}

	class ViewHolder {
		TextView question,answer;
	}
	
	
	class FaqEntity {
		String question,answer;
	}

	// Maps an error code to the FAQ entry that should be scrolled to
	private int getError(int errorCode) {
		// Starts at 2, which is also the result for any code not listed below. Several codes share
		// a position, and the log lines only record which branch matched.
		int position = 2;
		switch (errorCode) {
		case -2147483541:
			LogHelper.i("info", "1", null);
			position = 2;
			break;
		case -2147483548:
		case -2147483531:
			LogHelper.i("info", "2", null);
			position = 0;
			break;
		case -2147483547:
			LogHelper.i("info", "3", null);
			position = 0;
			break;
		case -2147483546:
			LogHelper.i("info", "4", null);
			position = 2;
			break;
		case -2147483545:
			LogHelper.i("info", "5", null);
			position = 0;
			break;
		case -2147483544:
			LogHelper.i("info", "6", null);
			position = 1;
			break;
		case -2147483543:
			LogHelper.i("info", "7", null);
			position = 12;
			break;
		case -2147483542:
			LogHelper.i("info", "8", null);
			position = 4;
			break;
		case -2147483538:
			LogHelper.i("info", "9", null);
			position = 3;
			break;
		case -2147483540:
			LogHelper.i("info", "10", null);
			position = 2;
			break;
		case -2147483623:
			LogHelper.i("info", "11", null);
			position = 13;
			break;
		case -2147483624:
			LogHelper.i("info", "12", null);
			position = 0;
			break;
		case -2147483569:
			LogHelper.i("info", "13", null);
			position = 0;
			break;
		case -2147483136:
			LogHelper.i("info", "14", null);
			position = 0;
			break;
		// Unlike the other cases, this one logs nothing before setting the position.
		case -2147483269:
			position = 12;
			break;
		default:
			break;
		}
		return position;
	}
}
