/*
 * Holds one comment on a spot. It is filled from server JSON through the Gson key names and passed
 * between activities as a Parcelable, for example as the "comments" extra read by ViewAllComments.
 * Outside code can only read its fields, and an instance is rebuilt from a Parcel only through
 * CREATOR.
 */
package com.brinodex.spot.comments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Comment implements Parcelable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each SerializedName key must match the server's JSON spelling, such as "Id" or "Comment",
	 * rather than the Java field name.
	 */
	@SerializedName("Id")
	private String commentId;
	@SerializedName("Comment")
	private String message;
	@SerializedName("name")
	private String userName;
	@SerializedName("email")
	private String email;
	@SerializedName("ProfileImage")
	private String userImageId;
	@SerializedName("facebook")
	private String facebookId;
	@SerializedName("UserId")
	private String userId;
	@SerializedName("SentDate")
	private String sentDate;
	
	public String getCommentId() {
		return commentId;
	}

	public String getMessage() {
		return message;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmail() {
		return email;
	}

	public String getUserImageId() {
		return userImageId;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getUserId() {
		return userId;
	}

	public String getSentDate() {
		return sentDate;
	}	

	@Override
    public int describeContents(){
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {	
    	// The eight strings are written in a fixed order, and the Parcel constructor must read
    	// them back in the same order. Swapping, say, userId and userName on only one side would
    	// put each value into the other field.
    	dest.writeString(userImageId);
    	dest.writeString(userId);
    	dest.writeString(userName);
    	dest.writeString(message);
    	dest.writeString(sentDate);    	
    	dest.writeString(facebookId);
    	dest.writeString(commentId);
    	dest.writeString(email);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable
            .Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
    
    /**
     * The constructor is private, so instances come from a Parcel only through
     * CREATOR.createFromParcel.
     */
    private Comment(Parcel in){
    	userImageId = in.readString();
    	userId = in.readString();
    	userName = in.readString();
    	message = in.readString();
    	sentDate = in.readString();    	
    	facebookId = in.readString();    	
    	commentId = in.readString();
    	email = in.readString();
    }
}
