/*
 * Data holder for one notification, filled from JSON by Gson through the SerializedName keys, and
 * Serializable so a list of them can travel as an Intent extra. Besides plain getters, it
 * lowercases the type for matching and builds the relative time label from the creation date.
 */
package com.brinodex.notification;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class Notification implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("Seconds")
    private long time;
    @SerializedName("DateCreated")
    private String dateCreated;
    @SerializedName("Type")
    private String type;
    @SerializedName("Name")
    private String name;
    @SerializedName("Email")
    private String email;
    @SerializedName("SpotId")
    private String spotId;
    @SerializedName("ProfileImage")
    private String profileImageId;
    @SerializedName("facebook")
    private String faceBookId;
    @SerializedName("SpotImgId")
    private String spotImageId;
    @SerializedName("UserId")
    private String userId;

    private int message;

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getSpotId() {
        return spotId;
    }

    public String getProfileImageId() {
        return profileImageId;
    }

    public String getFacebookId() {
        return faceBookId;
    }

    public String getSpotImageId() {
        return spotImageId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMessageType() {
        // Locale.ROOT keeps lowercasing independent of the device language, so the result can
        // match the lowercase case labels the activity switches on.
        return type.toLowerCase(Locale.ROOT);
    }

    /**
     * A new NotificationText is made on each call, so the label reflects the clock at the moment
     * of the call rather than when the object was loaded.
     */
    public String getAddedMessage(Activity activity) {
        NotificationText notificationText = new NotificationText(activity, dateCreated);
        return notificationText.getNotificationAddedText();
    }

}
