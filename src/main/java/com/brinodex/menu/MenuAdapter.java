/*
 * Builds the rows of a navigation drawer list from a list of menu names. Position 0 becomes a
 * header sized from the screen width. The header is filled with the current user's name, location
 * and profile picture, and has a button that opens the search screen. Every other position shows
 * its menu name and an icon looked up by its position.
 */
package com.brinodex.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.MainActivity;
import com.brinodex.Preferences;
import com.brinodex.R;
import com.brinodex.search.SearchActivity;
import com.brinodex.user.User;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<String> {

	/**
	 * Used to read the stored user through Preferences and to start the search screen, so the
	 * search result returns to this activity.
	 */
	private final MainActivity mainActivity;

	public MenuAdapter(MainActivity mainActivity, List<String> names) {
		super(mainActivity, 0, names);
		this.mainActivity = mainActivity;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The context given to the super constructor is the MainActivity, so this cast holds.
		Activity activity = (Activity) getContext();

		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView;

		// Position 0 ignores its own string in the list and shows the current user instead.
		if (position == 0) {
			// Header height is width/3 using integer division, then times 1.5. A 1000-pixel-wide
			// display gives 333 × 1.5 = 499.5, which is truncated to 499.
			rowView = inflater.inflate(R.layout.drawer_list_header, parent,
					false);
			// Get width
			int width = activity.getResources().getDisplayMetrics().widthPixels;
			// calulate height
			double height = (width / 3) * 1.5;
			// set header height
			rowView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) height));

			Preferences preferences = new Preferences(mainActivity);
			User currentUser = preferences.getCurrentUser();

			// Set image
			ImageView userProfileImg = (ImageView) rowView
					.findViewById(R.id.imageView2);
			setUserImage(currentUser, userProfileImg);
			// Register search listener
			addSearchListener(rowView);

			// Set header headline
			TextView drawerListUserNameTxt = (TextView) rowView
					.findViewById(R.id.drawerListUserNameTxt);
			drawerListUserNameTxt.setText(currentUser.getUserName());

			TextView drawerListUserLocationTxt = (TextView) rowView
					.findViewById(R.id.drawerListUserLocationTxt);
			drawerListUserLocationTxt.setText(currentUser.getLocation());
		} else {
			rowView = inflater.inflate(R.layout.drawer_list_item, parent,
					false);

			TextView view = (TextView) rowView.findViewById(R.id.listText);
			// Set text
			TextView textView = (TextView) rowView.findViewById(R.id.listText);
			// Rows at positions 1 and above show the name at that index of the list passed to the
			// constructor.
			textView.setText(getItem(position));

			// Set image
			Resources resources = activity.getResources();
			String imageName = MenuFragment.AppMenu
					.getImageNameFromPosition(position);
			// If no drawable has that name, getIdentifier returns 0 and getDrawable throws
			// Resources.NotFoundException.
			int resourceId = resources.getIdentifier(imageName, "drawable",
					activity.getPackageName());
			Drawable drawable = resources.getDrawable(resourceId);
			ImageView listItemIcon = (ImageView) rowView
					.findViewById(R.id.listIcon);
			listItemIcon.setImageDrawable(drawable);
		}

		return rowView;
	}

	/**
	 * Adds a search button listener to the list heading.
	 * 
	 * @param rowView
	 */
	private void addSearchListener(View rowView) {
		ImageView searchBtn = (ImageView) rowView.findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(mainActivity,
						SearchActivity.class);
				// The search result comes back through MainActivity's onActivityResult with
				// request code 1003.
				mainActivity.startActivityForResult(mainIntent, 1003);
			}
		});
	}

	private void setUserImage(User currentUser, ImageView imageView) {
		// ### Load stored user image ###
		Picasso picasso = Picasso.with(getContext());

		// A stored image GUID is used before a Facebook id, and with neither the bundled default
		// picture is loaded. Each source passes through the same Transform before filling the
		// view.
		if (!TextUtils.isEmpty(currentUser.getUserImageGuid())) {
			picasso.load(
					String.format("http://images.example/ImageProfiles/%s.jpg",
							currentUser.getUserImageGuid()))
					.transform(new Transform((Activity) getContext()))
					.into(imageView);
		} else if (!TextUtils.isEmpty(currentUser.getFacebookId())) {
			picasso.load(
					String.format("https://graph.facebook.com/%s/picture?type=square&width=300&height=300",
							currentUser.getFacebookId()))
					.transform(new Transform((Activity) getContext()))
					.into(imageView);
		} else {
			picasso.load(R.drawable.facebook_default_user)
					.transform(new Transform((Activity) getContext()))
					.into(imageView);
		}
	}

}
