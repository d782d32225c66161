/*
 * Lets the host decide the look of a cell: each call receives a view the cell already made and
 * applies the image, text or background chosen for it, by ResourceType for controls.
 */
package com.mm.uc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Images, texts and backgrounds of a cell.
 */
public interface IResource {
	enum ResourceType {
		Open_Image,
		Replay_Image,
		Reflash_Image,
		HelpBack_Text,
		Cloud_LeftImage,
		Cloud_RightImage,
		Cloud_UpImage,
		Cloud_DownImage,
		Cloud_LeftUpImage,
		Cloud_LeftDownImage,
		Cloud_RightUpImage,
		Cloud_RightDownImage,
		Cloud_InImage,
		Cloud_OutImage
	}

	void setControlImage(ResourceType type, ImageView view);

	void setControlText(ResourceType type, TextView view);

	void setPlayWinBackground(View view);

	void setSurfaceNormalBackground(View view);

	void setSurfaceFocusBackground(View view);
}
