/*
 * Holds one video link that Gson fills from the "link" JSON field and that Android parcels as a
 * single string, read back in the order it was written.
 */
package com.brinodex.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserVideoDetailsFile implements Parcelable{
	@SerializedName("link")
	private String link;

	public String getLink() {
		// Removes every double-quote character on each read, leaving the stored field unchanged; a
		// null link throws here.
		return link.replaceAll("\"", "");
	}
	public UserVideoDetailsFile(Parcel in) {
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

	public static final Parcelable.Creator<UserVideoDetailsFile> CREATOR = new Parcelable.Creator<UserVideoDetailsFile>() {
        public UserVideoDetailsFile createFromParcel(Parcel in) {
            return new UserVideoDetailsFile(in); 
        }

        public UserVideoDetailsFile[] newArray(int size) {
            return new UserVideoDetailsFile[size];
        }
    };
}
