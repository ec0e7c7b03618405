/*
 * Holds a preview's width and height plus the heights of the layouts above and below it, and maps
 * the top layout's share of the preview height onto a picture's height.
 */
package com.brinodex.camera.preview;

import static com.brinodex.logger.LogUtils.LOGD;

public class PreviewSizes {

	private final int topLayoutHeight;
	private final int bottomLayoutHeight;
	private final int width;
	private final int height;
	
	public PreviewSizes(int topLayoutHeight, int bottomLayoutHeight, int width, int height) {
		LOGD("BRINODEX_CAMERA_ADV", "topLayoutHeight: " + topLayoutHeight + " bottomLayoutHeight: " + bottomLayoutHeight + " width: " + width + " height: " + height);
				
		this.topLayoutHeight = topLayoutHeight;
		this.bottomLayoutHeight = bottomLayoutHeight;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTopLayoutHeight() {
		return topLayoutHeight;
	}

	public int getBottomLayoutHeight() {
		return bottomLayoutHeight;
	}
	
	public int getTopHeaderHeightByPictureSize(int pictureHeight) {
		// The double cast avoids integer division, which would yield 0 whenever topLayoutHeight is
		// less than height; a zero height gives Infinity or NaN.
		double ratio = topLayoutHeight / (double)height;
		
		LOGD("BRINODEX_CAMERA_ADV", "topLayoutHeight: " + topLayoutHeight + " height: " + height + " topLayoutHeight/ height: "  + ratio);
		
		double topHeaderHeightByPictureSize = ratio * pictureHeight;
		
		LOGD("BRINODEX_CAMERA_ADV", "ratio: " + ratio + " pictureHeight: " + pictureHeight + " ratio * pictureHeight: " + topHeaderHeightByPictureSize);
		
		// Truncates toward zero, e.g. top 200, height 1000, picture 3000 gives 0.2 × 3000 = 600.
		return (int) topHeaderHeightByPictureSize;
	}
}
