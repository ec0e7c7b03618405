/*
 * Carries one picture link that Gson fills from the "link" key or that is rebuilt from a Parcel,
 * so it can pass between activities as a Parcelable.
 */
package com.brinodex.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserVideoDetailsPicture implements Parcelable {
	@SerializedName("link")
	private String link;

	public String getLink() {
		// Every double-quote character is stripped, so a stored "\"a.jpg\"" comes back as a.jpg. A
		// null link throws here.
		return link.replaceAll("\"", "");
	}

	public UserVideoDetailsPicture(Parcel in) {
		link = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(link);
	}

	public static final Parcelable.Creator<UserVideoDetailsPicture> CREATOR = new Parcelable.Creator<UserVideoDetailsPicture>() {
		public UserVideoDetailsPicture createFromParcel(Parcel in) {
			return new UserVideoDetailsPicture(in);
		}

		public UserVideoDetailsPicture[] newArray(int size) {
			return new UserVideoDetailsPicture[size];
		}
	};
}
