/*
 * Shows a page indicator below paged content, as a row of dots with the current page highlighted
 * or, when there are more pages than the dot limit, as "current/total" text. The constructor reads
 * styled attributes for the two dot drawables, text colour and text size, then builds both
 * children once: a horizontal row of image views and a hidden text view. setCurrentTip picks which
 * child is visible on each page change and sets the background alpha to match. New drawables from
 * setTipsBgRes appear only on the next setCurrentTip call.
 */
package com.mm.widgets.pagetips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.widgets.utility.Utility;

public class PageTips extends LinearLayout {

	private LinearLayout mTipsLayout;
	private TextView mTextLayout;
	private ImageView[] mTipsItems;
	/**
	 * Sizes mTipsItems once in the constructor; setCurrentTip compares page counts against
	 * whatever value this holds at call time.
	 */
	private int mMaxCountInDrawType = 8;
	private int mTipsDrawableH;
	private int mTipsDrawableN;
	private float mTextSize;
	private Context mContext;

	public PageTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setPadding(Utility.dip2px(mContext, 6), Utility.dip2px(mContext, 5),Utility.dip2px(mContext, 5), Utility.dip2px(mContext, 6));
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageTips);
		// Index 0 of the styleable is the highlighted drawable; -1 marks "not set" and selects the
		// library default.
		mTipsDrawableH = typedArray.getResourceId(0,-1);
		if(mTipsDrawableH == -1){
			mTipsDrawableH = com.mm.logic.R.drawable.pagetips_tip_h;
		}
		mTipsDrawableN = typedArray.getResourceId(1,-1);
		if(mTipsDrawableN == -1){
			mTipsDrawableN = com.mm.logic.R.drawable.pagetips_tip_n;
		}
		int textColor = typedArray.getColor(2, Color.WHITE);
		// The 15sp default is converted to pixels here, so the text view below is sized with
		// COMPLEX_UNIT_PX.
		mTextSize = typedArray.getDimension(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
		typedArray.recycle();
		mTipsItems = new ImageView[mMaxCountInDrawType];	
		mTipsLayout = new LinearLayout(context);
		mTipsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTipsLayout.setGravity(Gravity.CENTER);
		LayoutParams tipParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTipsLayout.setLayoutParams(tipParams);
		for(int i =0;i<mTipsItems.length;i++){
			ImageView imageView = new ImageView(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			mTipsItems[i] = imageView;
			// Before the first setCurrentTip call, only the first dot shows, and it is
			// highlighted.
			if(i == 0){
				mTipsItems[i].setImageResource(mTipsDrawableH);
			}else{
				mTipsItems[i].setImageResource(mTipsDrawableN);
				mTipsItems[i].setVisibility(GONE);
			}		
			mTipsLayout.addView(imageView);
		}
		mTextLayout = new TextView(context);
		mTextLayout.setGravity(Gravity.CENTER);
		LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTextLayout.setLayoutParams(textParams);
		mTextLayout.setTextColor(textColor);
		mTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		// Both children stay attached; the two modes only toggle their visibility.
		this.addView(mTipsLayout);
		this.addView(mTextLayout);
		mTipsLayout.setVisibility(View.VISIBLE);
		mTextLayout.setVisibility(GONE);
	}
	
	/**
	 * Height is one text line from the font metrics plus 5dp above and below, e.g. ascent -14 and
	 * descent 4 give 18px plus two 5dp margins.
	 */
	public int getViewHeight(){
		Paint paint = new Paint();
		paint.setTextSize(mTextSize);
		FontMetrics fm = paint.getFontMetrics();
		int textHeight = (int)Math.ceil(fm.descent - fm.ascent);
		int viewHeight = Utility.dip2px(mContext, 5)+textHeight+Utility.dip2px(mContext, 5);
		return viewHeight;
	} 
	
	public void setTipsPadding(int left,int top,int right,int bottom){
		this.setPadding(Utility.dip2px(mContext, left), Utility.dip2px(mContext, top),Utility.dip2px(mContext, right), Utility.dip2px(mContext, bottom));	
	}
	
	public void setMaxConntInDrawType(int maxType){
		this.mMaxCountInDrawType = maxType;
	}
	
	public void setTipsBgRes(int normalRes,int highRes){
		this.mTipsDrawableH = highRes;
		this.mTipsDrawableN = normalRes;
	}
	
	public void setTextColor(int color){
		if(mTextLayout!=null)
			this.mTextLayout.setTextColor(color);
	}
	
	/**
	 * TextView.setTextSize(int) reads the value as sp, unlike the pixel size used in the
	 * constructor.
	 */
	public void setTextSize(int size){
		if(mTextLayout!=null)
			this.mTextLayout.setTextSize(size);
	}
	
	/**
	 * currentPage is 1-based. With 3 pages and currentPage 2, dots 1 to 3 show and dot 2 is
	 * highlighted. With 10 pages over a limit of 8, the text reads "2/10" on an opaque background.
	 */
	public void setCurrentTip(int totalPages,int currentPage){
		if(totalPages>mMaxCountInDrawType){
			getBackground().setAlpha(255);
			mTipsLayout.setVisibility(View.GONE);
			mTextLayout.setVisibility(View.VISIBLE);
			mTextLayout.setText(currentPage+"/"+totalPages);
		}else{
			getBackground().setAlpha(0);
			if(totalPages == 1){
				mTipsLayout.setVisibility(View.GONE);
				mTextLayout.setVisibility(View.GONE);
			}else{
				// Walks every slot rather than only totalPages, so dots left over from an earlier,
				// larger count are hidden again.
				for(int i = 1;i<=mTipsItems.length;i++){			
					if(i == currentPage){
						mTipsItems[i-1].setImageResource(mTipsDrawableH);
					}else{
						mTipsItems[i-1].setImageResource(mTipsDrawableN);
					}
					if(i<=totalPages){
						mTipsItems[i-1].setVisibility(View.VISIBLE);
					}else{
						mTipsItems[i-1].setVisibility(View.GONE);
					}
				}
				mTipsLayout.setVisibility(View.VISIBLE);
				mTextLayout.setVisibility(View.GONE);
			}
		}
	}   
	
	public void setBackGroud(int resId){
		// -1 keeps the current background drawable but makes it fully transparent.
		if(resId == -1){
			getBackground().setAlpha(0);
		}else{
			setBackgroundResource(resId);
		}
	}
}
