/*
 * Describes one video entry (name, description, files and pictures) as Gson parses it from
 * lowercase JSON keys, and lets it travel between activities as a Parcelable. writeToParcel and
 * the private Parcel constructor must handle the four fields in the same order, because a Parcel
 * is read back sequentially. CREATOR is what Android calls to rebuild an instance.
 */
package com.brinodex.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoDetails implements Parcelable {
	@SerializedName("name")
	private String name;
	@SerializedName("description")
	private String description;
	@SerializedName("files")
	private List<UserVideoDetailsFile> files;
	@SerializedName("pictures")
	private List<UserVideoDetailsPicture> pictures;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<UserVideoDetailsFile> getFiles() {
		return files;
	}

	public List<UserVideoDetailsPicture> getPictures() {
		return pictures;
	}

	private VideoDetails(Parcel in) {
		name = in.readString();
		description = in.readString();
		// createTypedArrayList builds each element with the nested type's CREATOR, mirroring the
		// writeTypedList calls in writeToParcel.
		files = in.createTypedArrayList(UserVideoDetailsFile.CREATOR);
		pictures = in.createTypedArrayList(UserVideoDetailsPicture.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(description);
		dest.writeTypedList(files);
		dest.writeTypedList(pictures);
	}

	public static final Parcelable.Creator<VideoDetails> CREATOR = new Parcelable.Creator<VideoDetails>() {
		public VideoDetails createFromParcel(Parcel in) {
			return new VideoDetails(in);
		}

		public VideoDetails[] newArray(int size) {
			return new VideoDetails[size];
		}
	};
}
