/*
 * Drags the page window sideways under the finger during a cell swipe. When the swipe ends, it
 * animates the window a full width left or right to change page, or back to x 0. dx1 holds the
 * last raw X, and -1 means no drag has started, so onCellMoving must run before onCellMoveEnd does
 * anything. The end handler picks the direction with getMoveType and times the slide with getTime.
 * It hands a MovePolicy listener to the animation so the page task runs only after the slide
 * finishes.
 */
package com.mm.uc;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.mm.Common.CommonAnimation;
import com.mm.uc.IWindowListener.Direction;

public class WindowMoveByOne implements IWindowMove  {
	CommonAnimation animatior;
	PlayWindow mPlayWin;
	/**
	 * Last raw X of the drag; -1 is the sentinel for no drag in progress, and it is restored at
	 * the end of each gesture.
	 */
	float dx1 = -1;
	float dis; //移动距离
	 boolean mCellMoving;
	@Override
	public void initWindowMove(PlayWindow win) {
		mPlayWin = win;
		mCellMoving = false;
		animatior = new CommonAnimation();
	}
	@Override
	public boolean isMoving() {
		return mCellMoving;
	}
	
	@Override
	public boolean onCellDown(CellWindow cellParent ,MotionEvent e)
	{
		return false;
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onCellMoving(CellWindow cellParent ,MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY, Direction dir) {
		mCellMoving = true;
		boolean bTrans = true;
		// The first move event only records the start point and returns true; each later event
		// shifts the page window by the finger's step since the previous event and returns false.
		if (dx1 == -1)
		{
			dx1 = e1.getRawX();
		}
		else
		{
			int curx = (int)e2.getRawX();
			int dx = (int)(curx - dx1);
			int orgx = (int)((PlayWindow)cellParent.getParent()).getX();
			WindowMoveHelper.setWinPostionWithX(mPlayWin.getPageWin(), orgx+dx);
			dx1 = (int)e2.getRawX();
			bTrans = false;
		}
		
		
		return bTrans;
	}
	 
	public long getTime(int des)
	{
		// Speed in pixels per millisecond, chosen so a full width takes 500 ms: for width 1000 it
		// is 2, so a 600 px distance gives 300 ms.
		float deTime = mPlayWin.getWidth()/500f;
		float distance = Math.abs(des -mPlayWin.getPageWin().getX());
		return (long)(distance/deTime);
	}
	
	/**
	 * Returns 1 to slide right to the previous page, -1 to slide left to the next, 0 to stay. A
	 * forced move follows any right or left direction; other directions fall through to the
	 * position test, where a third of the width decides. With width 900 the offset is 300 (integer
	 * division), so x 350 gives 1 and x -100 gives 0.
	 */
	public int getMoveType(PlayWindow pageWindow,Direction dir,boolean bMustTans)
	{
		int moveType = 0;
		if (bMustTans){
			if (dir == Direction.Right ||  dir == Direction.Right_up || dir == Direction.Right_down)
			{
				return 1;
			}else if(dir == Direction.Left || dir == Direction.Left_up || dir == Direction.Left_down){
				return -1;
			}
		}
		int width = pageWindow.getWidth();
		float x = pageWindow.getX();
		float offset = width/3;
		if (x < offset && x > -1*offset) {
			moveType = 0;
		}else if(x >= offset){
			moveType = 1;
		}else if(x <= -1*offset){
			moveType = -1;
		}
		
		return moveType;
	}
	
	@Override
	public boolean onCellMoveEnd(CellWindow cellParent,MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY,Direction dir,boolean bTans) {
		if (dx1 == -1)
		{
			return false;
		}
		else
		{
			dx1 = -1;
			mCellMoving = false;
			// A fling faster than 1000 or the caller's bTans forces a page change in the swipe
			// direction even below the third-width threshold.
			boolean bMustTrans = Math.abs(velocityX) > 1000 ? true:false;
			
			int nType = getMoveType(mPlayWin.getPageWin(),dir,bTans || bMustTrans);
			if (nType == 1) {//上一页
				MovePolicy policy = new MovePolicy(true);
				long moveTime = getTime(mPlayWin.getWidth());
				animatior.moveWindowWithListener(mPlayWin.getPageWin(), mPlayWin.getWidth(), 0, policy,moveTime);
			}
			else if (nType == -1) {//下一页
				MovePolicy policy = new MovePolicy(false);
				long moveTime = getTime(-mPlayWin.getWidth());
				animatior.moveWindowWithListener(mPlayWin.getPageWin(), -mPlayWin.getWidth(), 0, policy,moveTime);
			}
			else {//当前页
				animatior.moveWindow(mPlayWin.getPageWin(), 0, 0,false);
			}
			
			return true;
		}
		
	}
	
	public class MovePolicy implements Animation.AnimationListener {
		boolean mHead;
		MovePolicy(boolean bHead)
		{
			this.mHead = bHead;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// Resets the page window to x 0 after it has slid out, then runs the previous or next
			// page task chosen by the flag given at construction.
			WindowMoveHelper.setWinPostionWithX(mPlayWin.getPageWin(), 0);
			
			if (mHead)
			{
				mPlayWin.getPageHandle().doPrePageTask();
			}
			else
			{
				mPlayWin.getPageHandle().doNextPageTask();
			}
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	}
	

}
