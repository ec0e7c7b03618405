/*
 * Turns each Spot into a list row showing its name, localized bust level and best time, like and
 * comment counts, and its first image loaded by Picasso. Rows are recycled: a new row is inflated
 * only when none is passed in. A ViewHolder stored as the row's tag keeps the child views, so
 * later binds skip the lookups. Bust level and best time values are matched by keyword and swapped
 * for string resources before capitalizing.
 */
package com.brinodex.mylists;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.spot.Spot;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/*
 * Adapter for the list visible in MySpotlistActivity
*/
public class MySpotlistAdapter extends ArrayAdapter<Spot> {

	/**
	 * Used for the layout inflater and for the string resources.
	 */
	private Activity activity;
	
	class ViewHolder {
		TextView spotlistItemNameTxtView;
		TextView spotlistItemBustTxtView;
		TextView spotlistItemBestTimeTxtView;
		TextView spotlistItemLikesTxtView;
		TextView spotlistItemCommentsTxtView;
		ImageView spotlistItemImageView;
		
		public ViewHolder(View view) {	
			spotlistItemNameTxtView = (TextView) view.findViewById(R.id.mySpotlistItemNameTxt);	
			spotlistItemBustTxtView = (TextView) view.findViewById(R.id.mySpotlistItemBustTxt);
			spotlistItemBestTimeTxtView = (TextView) view.findViewById(R.id.mySpotlistItemBestTimeTxt);
			spotlistItemLikesTxtView = (TextView) view.findViewById(R.id.mySpotlistItemLikesTxt);
			spotlistItemCommentsTxtView = (TextView) view.findViewById(R.id.mySpotlistCommentsTxt);			
			spotlistItemImageView = (ImageView) view.findViewById(R.id.mySpotlistItemImg);			
		
			// Tagging the row lets getView recover the holder from a recycled row with getTag.
			view.setTag(this);
		}
	}
	
	public MySpotlistAdapter(Activity activity, List<Spot> spots) {
		// Resource id 0 is passed because getView inflates its own layout, so the default row
		// creation is not used.
		super(activity, 0, spots);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View rowView = convertView;			
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.myspotlistitem,
					parent, false);	
			// the holder attaches itself to the row as its tag
			new ViewHolder(rowView);
		}
		
		// Works for new and recycled rows alike, since both carry a holder tag.
		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		Activity activity = (Activity) getContext();
		Spot spot = getItem(position);	
		viewHolder.spotlistItemNameTxtView.setText(spot.getName());		

		// An unmatched level yields "", so the text becomes a single space followed by the bust
		// label.
		String bustLevel = getBustLevelByLanguage(spot.getBustFactor());
		bustLevel = String.format("%s %s", capitalizeFirstLetter(bustLevel), activity.getString(R.string.bust));
		viewHolder.spotlistItemBustTxtView.setText(bustLevel);
		
		String bestTime = getBestTimeByLanguage(spot.getBestTime());
		bestTime = String.format("%s %s", capitalizeFirstLetter(bestTime), activity.getString(R.string.besttime));
		viewHolder.spotlistItemBestTimeTxtView.setText(bestTime);				
		
		// Only a count of exactly 1 takes the singular word; 0 and 2 both take the plural.
		String likesCount = String.format("%d %s", spot.getLikesCount(), 
				spot.getLikesCount() == 1 ? activity.getString(R.string.spotlist_item_like) : activity.getString(R.string.spotlist_item_likes));					
		viewHolder.spotlistItemLikesTxtView.setText(likesCount);		
		
		String commentsCount = String.format("%d %s", spot.getCommentsCount(), 
				spot.getCommentsCount() == 1 ? activity.getString(R.string.spotlist_item_comment) : activity.getString(R.string.spotlist_item_comments));					
		viewHolder.spotlistItemCommentsTxtView.setText(commentsCount);
		
		// the server scales the image to 300x300
		String imageUrl = Properties.GET_IMAGE + spot.getImageIds().get(0) + ".jpg?width=300&height=300&bgcolor=white";
		// Picasso fetches the image in the background and places it into the row's ImageView.
		Picasso
			.with(activity)
			.load(imageUrl)		
			.into(viewHolder.spotlistItemImageView);
		
		return rowView;
	}
	
	private String getBustLevelByLanguage(String currentBustLevel) {
		// Lowercasing with Locale.ROOT makes "High" and "HIGH" match the same way on any device
		// language.
		if (currentBustLevel.length() > 0) {
			currentBustLevel = currentBustLevel.toLowerCase(Locale.ROOT);
		}
		String bustLevel = "";
		// Checked in order by substring, so "Middle" maps to the medium resource, and a value
		// matching none gives "".
		if(currentBustLevel.contains("low")) {
			bustLevel = activity.getString(R.string.low);
		} else if(currentBustLevel.contains("middle")) {
			bustLevel = activity.getString(R.string.medium);
		} else if(currentBustLevel.contains("high")) {
			bustLevel = activity.getString(R.string.high);
		}
		
		return bustLevel;
	}
	
	private String getBestTimeByLanguage(String currentBestTime) {
		if (currentBestTime.length() > 0) {
			currentBestTime = currentBestTime.toLowerCase(Locale.ROOT);
		}
		String bestTime = "";
		// Uses the same ordered substring match, with "weekends" checked before "weekdays".
		if(currentBestTime.contains("weekends")) {
			bestTime = activity.getString(R.string.weekend);
		} else if(currentBestTime.contains("weekdays")) {
			bestTime = activity.getString(R.string.weekday);
		} else if(currentBestTime.contains("anytime")) {
			bestTime = activity.getString(R.string.anytime);
		}
		
		return bestTime;
	}
	
	/*
	 * Helper method that makes a String start with uppercase
	 * @param String original, the string of interest
	 * @return String with first letter as uppercase
	*/
	public String capitalizeFirstLetter(String original) {
		// "low" becomes "Low", and an empty string is returned unchanged so substring is never
		// called on it. toUpperCase uses the device's default locale.
		return original.length() == 0 ? original : original.substring(0, 1).toUpperCase() + original.substring(1);
	}
}
