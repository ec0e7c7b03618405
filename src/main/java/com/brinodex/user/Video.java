/*
 * Holds a single video id, which Gson reads from the VideoId key.
 */
package com.brinodex.user;

import com.google.gson.annotations.SerializedName;

public class Video {
	@SerializedName("VideoId")
	private String videoId;

	public String getVideoId() {
		return videoId;
	}
}
