/*
 * Drags the current page together with the neighbouring page windows on each side, then animates
 * into a neighbour or back to the current page when the swipe ends. onCellDown drops neighbours
 * left from the last gesture, resets the drag state and removes every child except the page
 * window. onCellMoving fetches both neighbours through getWin, picks the one on the side the
 * finger moves toward and shifts all three windows by each event's step. onCellMoveEnd decides
 * from position and fling speed. removePrePage then removes the unused neighbour, using the bHead
 * flag that setHead set during the move.
 */
package com.mm.uc;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mm.Common.CommonAnimation;
import com.mm.uc.IWindowListener.Direction;

import java.util.ArrayList;

public class WindowMoveLiner implements IWindowMove{
	CommonAnimation animatior;
	float dx1 = -1;
	PlayWindow mPlayWin;
	int nWidth = -1;
	int nLastdelta = 0;
	boolean bCellMove = false;
	@Override
	public void initWindowMove(PlayWindow win) {
		mPlayWin = win;
		animatior = new CommonAnimation();
	}
	
	@Override
	public boolean isMoving() {
		return bCellMove;
	}
	
	PlayWindow mBeforeWin = null;
	PlayWindow mNextWin = null;
	PlayWindow mPrepareWin = null;
	boolean bHead = false;
	boolean bInit = false;
	/**
	 * Children are gathered first and removed afterwards, because removing while iterating by
	 * index would shift the remaining children and skip some.
	 */
	public void removeUnusePage() {
		ArrayList<View> array = new ArrayList<View>();
		PlayWindow win1 = mPlayWin.getPageWin();
		for (int i=0;i<mPlayWin.getChildCount();i++)
		{
			if (win1 != mPlayWin.getChildAt(i)) {
				array.add(mPlayWin.getChildAt(i));
			} 
		}

		for (int i = 0; i < array.size(); i++) {
			mPlayWin.removeView(array.get(i));
		}
		 
	}
	@Override
	public boolean onCellDown(CellWindow cellParent,MotionEvent e) {
		// preWin滑动冲突，先把preWin清除.
		if (mNextWin !=null)
		{
			mNextWin.clearAnimation();
			mPlayWin.removeView(mNextWin);
			mNextWin = null;
		}
		
		if (mBeforeWin !=null)
		{
			mBeforeWin.clearAnimation();
			mPlayWin.removeView(mBeforeWin);
			mBeforeWin = null;
		}
		mPrepareWin = null;
		
		//复位
		bCellMove = false;
		dx1 =-1;
		nWidth = -1;
		nLastdelta = 0;
		bHead = false;
		//清除无用的pagewin
		removeUnusePage();
		
		return false;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCellMoving(CellWindow win,MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY, Direction dir) {
		bCellMove = true;
		if (dx1 == -1)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) win.getLayoutParams();
			nWidth = lp.rightMargin -lp.leftMargin;
			
			dx1 = e2.getRawX();
		}
		else
		{
			int curx = (int)e2.getRawX();
			
			int delta = (int)(curx - dx1);
			
			//将下一页拖出
			if (!bInit){
				//获取当前应该处理的窗口
				mPrepareWin = getWin(delta);
				bInit = true;
			}
			else
			{
				mPrepareWin = getWin(delta);
				
				WindowMoveHelper.setWinPostion((PlayWindow)win.getParent(),delta);
				setHead(); 
				WindowMoveHelper.setPreWinPostion(mBeforeWin,delta,mPlayWin);
				WindowMoveHelper.setPreWinPostion(mNextWin,delta,mPlayWin);
				
				// dx1 is updated on every event, so delta is the step since the previous event,
				// not the total drag.
				dx1 = (int)e2.getRawX();
			}
		}
		
		//不需要父事件处理
		return true;
		
	}

	@Override
	public boolean onCellMoveEnd(CellWindow cellParent, MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY,
			Direction dir,boolean bMustTans) {
		if (!bCellMove || dx1 == -1) return false;
		
		bCellMove = false;
		
		//计算需要的方向 左 右滑动超过1/2 或者 fly速度超过1000
		boolean bMustTrans = Math.abs(velocityX) > 1000 ? true:false;
		PlayWindow cwin = (PlayWindow)cellParent.getParent();
		float x = cwin.getX();
		float width = mPlayWin.getWidth();
		animatior = new CommonAnimation();
		// Past half the width the page changes whatever the speed: with width 1000, x -600 goes to
		// the next page and x 600 to the previous one. Below that, a fling over 1000 changes page
		// toward the side chosen last during the move, and a slower release snaps back by the sign
		// of x.
		if(x < 0 && x < -1*width/2)
		{
			doMoveToNextPage(cwin,mPrepareWin);
		}
		else if (x > 0 && x > width/2)
		{
			doMoveToBeforePage(cwin,mPrepareWin);
				
		}
		else if (bMustTrans)
		{
			if (bHead) doMoveToBeforePage(cwin,mPrepareWin);
			else doMoveToNextPage(cwin,mPrepareWin);
		}
		else
		{
			if (x < 0)
			{
				doMoveToCurPageByNextPage(cwin,mPrepareWin);
			} 
			else if (x >= 0)
			{
				doMoveToCurPageByBeforePage(cwin,mPrepareWin);
			}
		}
		

		// Clearing both references makes the next gesture fetch fresh neighbours in getWin; a
		// shown neighbour stays a child of mPlayWin until removeUnusePage removes children other
		// than getPageWin() on the next down.
		mNextWin = null;
		mBeforeWin = null; 
		
		return true;
	}

	private void setHead()
	{
		if (mBeforeWin == mPrepareWin) bHead = true;
		else bHead = false; 
	}
	//获取当前的cell需要的 是left right 
	private PlayWindow getWin(int delta)
	{ 
		// Each neighbour is fetched once per gesture and cached; a positive delta (finger moving
		// right) selects the before window, and zero or negative selects the next one.
		if (mBeforeWin == null){
			mBeforeWin = mPlayWin.getPreCellMovingWin(true);
		}
		
		if (mNextWin == null){
			mNextWin = mPlayWin.getPreCellMovingWin(false);
		} 
		return delta > 0 ? mBeforeWin:mNextWin;
	}
	
	public void doMoveToBeforePage(PlayWindow curWin,PlayWindow beforeWin)
	{
		// Works on mPrepareWin rather than the parameter; with no prepared window the current page
		// slides back and both neighbours are removed.
		if (mPrepareWin!=null){
			animatior.moveWindow(curWin,mPlayWin.getWidth(),0, true);
			animatior.moveWindow(mPrepareWin,0,0,false);
		
			mPlayWin.getPageHandle().doPrePageTask();
			removePrePage(mPrepareWin);
		}
		else
		{
			animatior.moveWindow(curWin, 0, 0, false);
			removePrePage(null);
		}
	}
	
	public void doMoveToCurPageByBeforePage(PlayWindow curWin,PlayWindow beforeWin)
	{
		animatior.moveWindow(curWin, 0, 0, false);
		// The neighbour is pushed back off the left edge to -width, and removePrePage then removes
		// one neighbour chosen by bHead.
		if (mPrepareWin!=null)
			animatior.moveWindow(beforeWin,-mPlayWin.getWidth(),0, true);
		
		removePrePage(beforeWin);
	}
	
	public void doMoveToCurPageByNextPage(PlayWindow curWin,PlayWindow nextWin)
	{
		animatior.moveWindow(curWin, 0, 0, false);
		if (mPrepareWin!=null)
			animatior.moveWindow(nextWin,mPlayWin.getWidth(),0, true);
		
		removePrePage(nextWin);
		}
	
	public void doMoveToNextPage(PlayWindow curWin,PlayWindow nextWin)
	{
		if (mPrepareWin!=null) 
		{
			animatior.moveWindow(curWin, -mPlayWin.getWidth(), 0, true);
			animatior.moveWindow(nextWin,0,0, false);
			
			mPlayWin.getPageHandle().doNextPageTask();
			removePrePage(nextWin);
		}
		else
		{
			animatior.moveWindow(curWin, 0, 0, false);
			removePrePage(null);
		}
	}
	
	
	public void removePrePage(PlayWindow page)
	{
		// A null page removes both neighbours; otherwise bHead keeps the before window and removes
		// the next one, and the reverse when it is false.
		if (page==null)
		{
			mPlayWin.removeView(mNextWin);
			mPlayWin.removeView(mBeforeWin);
			mNextWin = null;
			mBeforeWin = null;
		}else if(bHead)
		{
			mPlayWin.removeView(mNextWin);
			mNextWin = null;
		} 
		else{
			mPlayWin.removeView(mBeforeWin);
			mBeforeWin = null;
		}
	}
	
	
}
