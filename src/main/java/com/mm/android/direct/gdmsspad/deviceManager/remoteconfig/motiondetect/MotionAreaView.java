/*
 * Edits a rows × columns motion region over a view: setRowAndCol builds the cells, onSizeChanged
 * gives each cell an equal share of the view, and setAreas and getAreas move the selection in and
 * out as 0/1 byte grids. A touch in edit or delete mode snapshots the selection on down, then each
 * move reapplies the dragged rectangle on top of that snapshot, so shrinking the drag restores
 * cells. Any other mode returns false, so the touches go elsewhere.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.CustomHScrollView;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.CustomScrollView;
import com.mm.uc.PlayWindow;

/**
 * Motion detect region grid laid over the preview. Mode 0 (edit) selects the cells of the
 * rectangle dragged over, mode 1 (delete) clears them, mode 2 (drag) leaves the touches to the
 * scroll views and the window below. Areas are rows x columns, 1 = cell in the region.
 */
public class MotionAreaView extends View {

	private static final int MODE_EDIT = 0;
	private static final int MODE_DELETE = 1;

	private int mRow;
	private int mCol;
	private Cell[][] mCells = new Cell[0][0];
	private int mMode = MODE_EDIT;
	private CustomScrollView mVScrollView;
	private CustomHScrollView mHScrollView;
	private PlayWindow mPlayWindow;
	/**
	 * Touch-down cell; -1 means no drag is in progress, so moves are ignored.
	 */
	private int mStartRow = -1;
	private int mStartCol = -1;
	/**
	 * Selection as it was at touch-down; markRect restores it outside the rectangle.
	 */
	private boolean[][] mBefore;
	private Paint mPaint = new Paint();

	public MotionAreaView(Context context) {
		super(context);
	}

	public MotionAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(CustomScrollView vScrollView, CustomHScrollView hScrollView) {
		mVScrollView = vScrollView;
		mHScrollView = hScrollView;
	}

	public void setPlayView(PlayWindow playWindow) {
		mPlayWindow = playWindow;
	}

	public void setRowAndCol(int row, int col) {
		mRow = row;
		mCol = col;
		mCells = new Cell[row][col];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				mCells[i][j] = new Cell(new RectF(), false);
			}
		}
	}

	public void setAreas(byte[][] areas) {
		// Copies only the overlap of the two sizes; cells outside it keep their state, and any
		// nonzero byte selects a cell.
		for (int i = 0; i < mRow && i < areas.length; i++) {
			for (int j = 0; j < mCol && j < areas[i].length; j++) {
				mCells[i][j].choose = areas[i][j] != 0;
			}
		}
		invalidate();
	}

	public byte[][] getAreas() {
		byte[][] areas = new byte[mRow][mCol];
		for (int i = 0; i < mRow; i++) {
			for (int j = 0; j < mCol; j++) {
				areas[i][j] = (byte) (mCells[i][j].choose ? 1 : 0);
			}
		}
		return areas;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 0; i < mRow; i++) {
			for (int j = 0; j < mCol; j++) {
				// Cell (i, j) spans columns j to j+1 and rows i to i+1 of an even split; e.g. w =
				// 300 and mCol = 3 put column 1 at x 100 to 200.
				mCells[i][j].rectF.set(w * j / (float) mCol, h * i / (float) mRow, w * (j + 1) / (float) mCol,
						h * (i + 1) / (float) mRow);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mRow; i++) {
			for (int j = 0; j < mCol; j++) {
				Cell cell = mCells[i][j];
				if (cell.choose) {
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(Color.argb(0x66, 0xE0, 0x44, 0x3A));
					canvas.drawRect(cell.rectF, mPaint);
				}
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
				canvas.drawRect(cell.rectF, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down event leaves the gesture to the parent and the views below;
		// a grid with no cells has nothing to edit.
		if ((mMode != MODE_EDIT && mMode != MODE_DELETE) || mRow == 0 || mCol == 0) {
			return false;
		}
		// Maps the touch to a cell, clamped so that a drag past an edge sticks to the border cell;
		// e.g. y = 150 in a 360 px view of 18 rows gives 7. The max with 1 avoids dividing by a
		// zero height before layout.
		int row = Math.min(Math.max((int) (event.getY() * mRow / Math.max(getHeight(), 1)), 0), mRow - 1);
		int col = Math.min(Math.max((int) (event.getX() * mCol / Math.max(getWidth(), 1)), 0), mCol - 1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the drag as a scroll.
			getParent().requestDisallowInterceptTouchEvent(true);
			mStartRow = row;
			mStartCol = col;
			mBefore = new boolean[mRow][mCol];
			for (int i = 0; i < mRow; i++) {
				for (int j = 0; j < mCol; j++) {
					mBefore[i][j] = mCells[i][j].choose;
				}
			}
			markRect(row, col);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartRow >= 0) {
				markRect(row, col);
			}
			break;
		// Up, cancel and any other action end the drag; the cells keep the last marked state.
		default:
			mStartRow = -1;
			mStartCol = -1;
			break;
		}
		return true;
	}

	/**
	 * Cells inside the rectangle from the touch-down cell to (row, col) take the mode's state;
	 * the others go back to what they were when the touch began.
	 */
	private void markRect(int row, int col) {
		int r1 = Math.min(mStartRow, row), r2 = Math.max(mStartRow, row);
		int c1 = Math.min(mStartCol, col), c2 = Math.max(mStartCol, col);
		for (int i = 0; i < mRow; i++) {
			for (int j = 0; j < mCol; j++) {
				boolean inside = i >= r1 && i <= r2 && j >= c1 && j <= c2;
				// Edit sets the cells inside the rectangle and delete clears them; e.g. a start of
				// (2, 3) and a current cell of (4, 1) cover rows 2–4 and columns 1–3.
				mCells[i][j].choose = inside ? mMode == MODE_EDIT : mBefore[i][j];
			}
		}
		invalidate();
	}
}
