/*
 * Shows an AlarmOutFragment in a small popup window placed at screen coordinates passed in the
 * intent extras under WIN_X and WIN_Y. onCreate reads the extras, then sizes and positions the
 * window and its pointer triangle, then adds the fragment with the same extras as its arguments.
 * initDate must therefore run before the other two steps. The popup closes itself when it is
 * stopped or when the configuration changes.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.alarmOut.AlarmOutFragment;
import com.mm.common.baseClass.BaseFragmentActivity;

public class AlarmOutActivity extends BaseFragmentActivity{
	public static final String WIN_X = "winX";
	public static final String WIN_Y = "winY";
	/**
	 * The anchor point, in screen pixels; both values stay 0 when the intent has no extras.
	 */
	private int mWindowX,mWindowY;
	private View poptriangle;
	private Bundle mBundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livepreview_alarmout_control_layout);
		poptriangle = findViewById(R.id.poptriangle);
		initDate();
		setWindowSize();
		goToAlarmOut();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The stored anchor was measured for the old screen layout, so the popup is closed rather
		// than moved.
		finish();
	}
	
	private void initDate(){
		mBundle = getIntent().getExtras();
		if(null != mBundle) {
			mWindowX = mBundle.getInt(WIN_X);
			mWindowY = mBundle.getInt(WIN_Y);
		}
	}
	
	private void setWindowSize(){
		WindowManager.LayoutParams p = getWindow().getAttributes();//获取对话框当前的参数值    
		p.height = getResources().getDimensionPixelOffset(R.dimen.popup_alarmout_height);
		p.width = getResources().getDimensionPixelOffset(R.dimen.popup_alarmout_width);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int windowWidth = display.getWidth();
		int windowHeight = display.getHeight();	
		// The offsets are measured from the screen centre: with a screen 1280 pixels wide and an
		// anchor at x = 1000, p.x = 1000 - 640 = 360.
		p.x = mWindowX - windowWidth/2;
		p.y = mWindowY - windowHeight/2;
		getWindow().setAttributes(p);     //设置生效 
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) poptriangle.getLayoutParams();
		// Near the right screen edge the triangle is shifted to point at the anchor
		if(windowWidth - mWindowX < p.width/2){
			int[] size = getIconSize(R.drawable.common_body_poptriangle_bg);
			// For example, with a 1280 screen, an anchor at 1200 and a popup 400 wide, 80 < 200,
			// so leftMargin = 400 - 80 - half the triangle width. That puts the triangle's centre
			// 80 pixels from the popup's right edge, under the anchor.
			lp.leftMargin = p.width - (windowWidth - mWindowX) - size[0]/2;
		}else{
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		poptriangle.setLayoutParams(lp);
	}
	
	/**
	 * Decodes the drawable only to read its pixel width and height; it returns {0, 0} if decoding
	 * yields null.
	 */
	private int[] getIconSize(int resid) {
		int[] pxSize = new int[2];
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
		if (null != bitmap) {
			pxSize[0] = bitmap.getWidth();
			pxSize[1] = bitmap.getHeight();
		}
		return pxSize;
	}

	
	private void goToAlarmOut() {
		Fragment fragment = new AlarmOutFragment();
		// The fragment receives the same extras bundle, which may be null.
		fragment.setArguments(mBundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
}
