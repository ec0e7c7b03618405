/*
 * Turns a creation timestamp into a short "how long ago" label made of a number followed by a
 * localized hour, day, month or year suffix. Each elapsed-time helper parses the timestamp again
 * and reads the current clock on its own.
 */
package com.brinodex.notification;

import android.app.Activity;

import com.brinodex.R;

import java.util.Calendar;

public class NotificationText {

    private String dateCreated;
    private String typeText;
    private Activity activity;

    public NotificationText(Activity activity, String dateCreated) {
        this.activity = activity;
        this.dateCreated = dateCreated;
    }

    public String getNotificationAddedText() {
        return getCommentAddedText();
    }

    /**
     * Months are counted as 30-day blocks. More than 12 months shows whole years: 400 days is 13
     * months, which becomes 1 year. From 1 to 12 months shows months. Under 30 days falls through
     * to days, and under one day to hours, so 36 hours ago gives 0 months and 1 day.
     */
    public String getCommentAddedText() {
        int time;
        String timeType;
        int timeSinceAdd = getTimeSinceAdd();
        if (timeSinceAdd > 12) {
            time = years(timeSinceAdd);
            timeType = activity.getString(R.string.notifications_added_year);
        } else if (timeSinceAdd == 0) {
            time = days();
            if (time == 0) {
                time = hours();
                timeType = activity.getString(R.string.notifications_added_hour);
            } else {
                timeType = activity.getString(R.string.notifications_added_day);
            }
            // A zero count, such as for a notification 20 minutes old, is shown as 1 rather than
            // 0.
            time = time == 0 ? 1 : time;
        } else {
            time = timeSinceAdd;
            timeType = activity.getString(R.string.notifications_added_month);
        }
        return String.format("%d%s", time, timeType);

    }

    private int hours() {
        long currentDate = Calendar.getInstance().getTime().getTime();
        long createDate = fromDotNetFormat(dateCreated);
        return (int) (((currentDate - createDate) / 60000) / 60);
    }

    private int days() {
        long currentDate = Calendar.getInstance().getTime().getTime();
        long createDate = fromDotNetFormat(dateCreated);
        return (int) ((((currentDate - createDate) / 60000) / 60) / 24);
    }

    private int years(int months) {
        return months / 12;
    }

    private int getTimeSinceAdd() {
        long currentDate = Calendar.getInstance().getTime().getTime();
        long createDate = fromDotNetFormat(dateCreated);
        return (int) (((((currentDate - createDate) / 60000) / 60) / 24) / 30);
    }

    // Reads the milliseconds from a .NET JSON date like "/Date(1234567890+0000)/", ignoring the offset.
    private Long fromDotNetFormat(String dateCreated) {
        String timeAsString = dateCreated.substring(dateCreated.indexOf("(") + 1, dateCreated.indexOf(")"));
        // Taking the later of the last plus or minus, and requiring it past index 0, keeps a
        // leading minus sign from being read as an offset: "1000+0100" splits at index 4 and
        // parses 1000.
        int offset = Math.max(timeAsString.lastIndexOf("+"), timeAsString.lastIndexOf("-"));
        long time = offset > 0 ? Long.parseLong(timeAsString.substring(0, offset)) : Long.parseLong(timeAsString);
        return time;
    }

}
