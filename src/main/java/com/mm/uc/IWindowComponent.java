package com.mm.uc;

/**
 * The overlay controls of one window (open, refresh, replay, wait progress, help text).
 */
public interface IWindowComponent {
	enum FlashMode {
		Normal
	}

	void showWaitProgress();

	void hideWaitProgress();

	boolean isWaitProgressVisibility();

	void showRefreshBtn();

	void hideRefreshBtn();

	void showHelpBack();

	void hideHelpBack();

	boolean isHelpBackVisiable();

	void showReplayBtn();

	void hideReplayBtn();

	void showOpenBtn();

	void hideOpenBtn();
}
