/*
 * Builds one list row per Comment: getView inflates the comment item layout, fills the user name
 * and message, and shows a date text made by NotificationText from the sent date. It calls
 * setUserImage to load the avatar through Picasso. Both methods cast the adapter's context to
 * Activity, so the adapter must be created with an Activity.
 */
package com.brinodex.spot.comments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.R;
import com.brinodex.menu.Transform;
import com.brinodex.notification.NotificationText;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<Comment> {
	
	public CommentsAdapter(Context context, List<Comment> comments)
    {
        // Passes 0 as the resource id because getView inflates and fills its own layout.
        super(context, 0, comments);
    }
    
    // translate the list item to a view, by assigning the comment's data to the row.
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	Activity activity = (Activity) getContext();
    	
    	// Passing false for attachToRoot applies the parent's layout params without adding the
    	// row; the list adds the returned view itself.
    	View rowView = activity.getLayoutInflater().inflate(R.layout.commentitem, parent, false);
    	
        final Comment comment = getItem(position);
        
        setUserImage(comment, rowView);
        
        TextView commentUserNameTxt = (TextView)rowView.findViewById(R.id.commentUserNameTxt);
        commentUserNameTxt.setText(comment.getUserName());
        
        TextView commentMessageTxt = (TextView)rowView.findViewById(R.id.commentMessageTxt);
        commentMessageTxt.setText(comment.getMessage());
        
        // NotificationText turns the comment's sent date into the text shown in the date field.
        NotificationText notificationText = new NotificationText(activity, comment.getSentDate());
        String commentDate = notificationText.getCommentAddedText();
        
        TextView commentDateTxt = (TextView)rowView.findViewById(R.id.commentDateTxt);
        commentDateTxt.setText(commentDate);

        return rowView;
    }

	private void setUserImage(Comment comment, View rowView) {
		ImageView commentUserImgId = (ImageView)rowView.findViewById(R.id.commentUserImgId);
		
		Picasso picasso = Picasso.with(getContext());
		
        // The stored profile image id wins over the Facebook id. TextUtils.isEmpty treats null and
        // an empty string alike, so either one falls through to the next source.
        if(!TextUtils.isEmpty(comment.getUserImageId())) {
        	String imageUrlString = String.format("http://spotsapp.example/ImageProfiles/%s.jpg", comment.getUserImageId());
	    	picasso.load(imageUrlString).transform(new Transform((Activity)getContext())).into(commentUserImgId);
        } else if(!TextUtils.isEmpty(comment.getFacebookId())) {
        	String facebookImageUrlString = String.format("https://graph.facebook.com/%s/picture?type=square&width=300&height=300",
        			comment.getFacebookId());
        	picasso.load(facebookImageUrlString).transform(new Transform((Activity)getContext())).into(commentUserImgId);
        } else {
        	// Neither id is set, so the bundled default drawable is loaded with the same Transform
        	// as the remote images.
        	picasso.load(R.drawable.facebook_default_user).transform(new Transform((Activity)getContext())).into(commentUserImgId);
        }
	}
}
