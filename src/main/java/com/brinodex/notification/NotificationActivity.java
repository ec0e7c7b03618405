/*
 * Shows the notifications passed in through the launching Intent, one row each with the sender's
 * avatar, a styled sentence and a spot thumbnail. The inner adapter builds every row and wires its
 * taps: the avatar and the sender's name open UserActivity for that notification's user, while the
 * thumbnail sends a spot request through Comm. The activity is registered on the default EventBus
 * only between onStart and onStop, and onEvent opens SpotActivity when a SPOT message arrives.
 * Back, whether from the button or the system, finishes with a reverse transition.
 */
package com.brinodex.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.menu.Transform;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;
import com.brinodex.user.User;
import com.brinodex.user.UserActivity;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends Activity {
    /**
     * Shared with the adapter and not null after onCreate.
     */
    private List<Notification> notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // The caller supplies the list under the "notifications" key as a Serializable extra,
        // which is why Notification implements Serializable.
        notifications = (List<Notification>) getIntent().getSerializableExtra("notifications");

        // A missing extra falls back to an immutable empty list, so the adapter shows no rows
        // instead of failing on null.
        if (notifications == null) {
            notifications = Collections.emptyList();
        }

        NotificationListAdapter notificationListAdapter = new NotificationListAdapter(this, notifications);
        ListView notificationsList = (ListView) findViewById(R.id.notificationsList);
        notificationsList.setAdapter(notificationListAdapter);

        FrameLayout notificationBackBtn = (FrameLayout) findViewById(R.id.notificationBackBtn);
        // Routes the on-screen button through onBackPressed so both paths run the same finish and
        // transition.
        notificationBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);

    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so this pair replaces the default exit animation.
        overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
    }

    /**
     * Used by both the avatar tap and the name span; the Intent is built from the tapped view's
     * context but started on this activity, with the same forward transition used for spots.
     */
    private void openUser(View view, Notification notification) {
        Context context = view.getContext();
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("userId", notification.getUserId());
        startActivity(intent);
        overridePendingTransition(R.anim.animation1, R.anim.animation2);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is kept to the started period and balanced by the unregister in onStop, so
        // events do not reach a stopped activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus delivers to this method by its name. Only SPOT messages are acted on: their data is
     * cast to Spot and passed to SpotActivity as an extra, and any other type is ignored.
     */
    public void onEvent(EventMessage eventMessage) {
        if (eventMessage.getType() == DATATYPE.SPOT) {
            Spot spot = (Spot) eventMessage.getData();
            Intent myIntent = new Intent(this, SpotActivity.class);
            myIntent.putExtra("spot", spot);
            startActivity(myIntent);
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        }

    }

    /**
     * Rows are built entirely in getView from notification_item, so the resource id 0 given to the
     * superclass is not used by this getView.
     */
    private class NotificationListAdapter extends ArrayAdapter<Notification> {

        private NotificationListAdapter(Activity activity, List<Notification> notifications) {
            super(activity, 0, notifications);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Activity activity = (Activity) getContext();
            LayoutInflater inflater = activity.getLayoutInflater();

            // Passing the parent with attachToRoot false gives the row the ListView's layout
            // params while leaving the adding to the ListView.
            View notificationListItem = inflater.inflate(R.layout.notification_item, parent, false);

            // Final because the click listeners below capture it.
            final Notification notification = getItem(position);

            ImageView userImageView = (ImageView) notificationListItem.findViewById(R.id.userImg);
            setUserImage(notification, userImageView);
            userImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUser(view, notification);

                }
            });

            CharSequence charSequence = createNotificationText(notificationListItem, notification);
            TextView notificationTextView = (TextView) notificationListItem.findViewById(R.id.notificationTxt);
            notificationTextView.setText(charSequence);
            // LinkMovementMethod routes taps inside the text to the ClickableSpan on the sender's
            // name; without it, the name would be coloured but not clickable.
            notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The thumbnail address embeds the spot image id with a fixed 300 by 300 size, and
            // Picasso loads it asynchronously into the view.
            String spotImageUrl = String.format("http://media-host.example/ImageBank/%s.jpg?width=300&height=300&bgcolor=white", notification.getSpotImageId());
            ImageView spotImageView = (ImageView) notificationListItem.findViewById(R.id.spotImg);
            Picasso.with(activity).load(spotImageUrl).into(spotImageView);
            spotImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Preferences preferences = new Preferences(context);
                    User currentUser = preferences.getCurrentUser();

                    // The request carries the spot id and the signed-in user's id; DATATYPE.SPOT
                    // matches the only type onEvent acts on.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", notification.getSpotId());
                    params.put("userId", currentUser.getUserId());
                    Comm comm = new Comm(activity, DATATYPE.SPOT, Properties.GETSPOT_V2, null);
                    comm.execute(params);
                }
            });

            return notificationListItem;
        }

        /**
         * Builds "name type time" with single spaces, making the name a link to the user and the
         * time text gray. Offsets follow the append order: for a 3-letter name and a 5-letter
         * type, the time starts at 3 + 5 + 2 = 10, with the 2 counting the spaces around the type.
         * An unknown type gives an empty string and two adjacent spaces, so a start of name length
         * + 2 still lines up.
         */
        private CharSequence createNotificationText(View notificationListItem, final Notification notification) {
            String typeByLanguage = getTypeByLanguage(notification);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(notification.getName());
            spannableStringBuilder.append(" " + typeByLanguage + " ");
            String addedMessage = notification.getAddedMessage(NotificationActivity.this);
            spannableStringBuilder.append(addedMessage);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openUser(view, notification);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // The colour is set after super so it overrides the default link colour, and
                    // the underline is turned off to match.
                    ds.setColor(getResources().getColor(R.color.skatespotsblue));

                }
            };
            spannableStringBuilder.setSpan(clickableSpan, 0, notification.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int startMessage = notification.getName().length() + typeByLanguage.length() + 2;
            spannableStringBuilder.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.skatespotstextgray)), startMessage, startMessage + addedMessage.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;

        }

        /**
         * Maps the lowercased server message to a localized string, with every case label in
         * lowercase to match getMessageType. Any other message yields an empty string, so the row
         * shows only the name and the time.
         */
        private String getTypeByLanguage(Notification notification) {
            String typeString = "";
            switch (notification.getMessageType()) {
                case "added a comment on your spot.":
                    typeString = getString(R.string.notifications_added_comment);
                    break;
                case "has added a comment.":
                    typeString = getString(R.string.notifications_has_added_comment);
                    break;
                case "reviewed your spot.":
                    typeString = getString(R.string.notifications_reviewed_spot);
                    break;
                case "shared your spot.":
                    typeString = getString(R.string.notifications_shared);
                    break;
                case "liked your spot.":
                    typeString = getString(R.string.notifications_liked);
                    break;
                case "your trick is uploaded and done.":
                    typeString = getString(R.string.notifications_uploaded_trick);
                    break;
                case "bookmarked your spot.":
                    typeString = getString(R.string.notifications_bookmarked);
                    break;
                case "added a trick on your spot.":
                    typeString = getString(R.string.notifications_added_trick);
                    break;
                case "added photo on your spot.":
                    typeString = getString(R.string.notifications_added_photo);
                    break;
                default:
                    break;
            }
            return typeString;
        }

        /**
         * Picks the avatar source in order: a non-empty profile image id, then a non-empty
         * Facebook id, then the bundled default picture. Each source goes through the same
         * Transform before display.
         */
        private void setUserImage(Notification notification, ImageView imageView) {

            Picasso picasso = Picasso.with(getContext());
            if (!TextUtils.isEmpty(notification.getProfileImageId())) {
                picasso.load(String.format("http://media-host.example/ImageProfiles/%s.jpg", notification.getProfileImageId())).transform(new Transform((Activity) getContext())).into(imageView);
            } else if (!TextUtils.isEmpty(notification.getFacebookId())) {
                picasso.load(String.format("https://graph.facebook.com/%s/picture?type=square&width=300&height=300", notification.getFacebookId())).transform(new Transform((Activity) getContext())).into(imageView);
            } else {
                picasso.load(R.drawable.facebook_default_user).transform(new Transform((Activity) getContext())).into(imageView);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled rows keep the list itself from reacting to taps; only the avatar, the name
            // span and the spot thumbnail respond.
            return false;
        }

    }

}
