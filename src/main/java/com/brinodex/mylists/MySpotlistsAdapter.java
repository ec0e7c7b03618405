/*
 * Supplies the rows of the spotlists list, reusing each row view through a ViewHolder stored in
 * its tag. When built for MySpotlistsActivity, it first inserts two fixed rows with ids -1 and -2
 * whose image ids name local drawables. Other rows load their picture from the server with
 * Picasso.
 */
package com.brinodex.mylists;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.Properties;
import com.brinodex.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MySpotlistsAdapter extends ArrayAdapter<Spotlist> {
	private Activity activity;
	
	public MySpotlistsAdapter(Activity activity, List<Spotlist> spotlists) {
		super(activity, 0, spotlists);
		this.activity = activity;
		// Only MySpotlistsActivity gets the fixed rows, and it depends on them being at positions
		// 0 and 1.
		if (activity instanceof MySpotlistsActivity) {
			add(new Spotlist(-1, activity.getString(R.string.my_spotlists_my_lists), 0, "myaddedspots"));
			add(new Spotlist(-2, activity.getString(R.string.my_spotlists_favorites), 0, "myfavoritespots"));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// Get a new inflater to inflate it into a view
            LayoutInflater inflater = this.activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.myspotlistsitem, parent, false);
            // The ViewHolder constructor stores itself as the row's tag, and recycled rows reuse
            // it.
            new ViewHolder(rowView);
        }

		ViewHolder viewHolder = (ViewHolder) rowView.getTag();


		Activity activity = (Activity) getContext();

		Spotlist spotlist = getItem(position);
		String imageId = spotlist.getImageId();
		// The image id picks the source: "42" loads GET_IMAGE +
		// "42.jpg?width=900&height=900&bgcolor=white", "myaddedspots" loads the drawable of that
		// name, and null leaves the image view unchanged.
		if(imageId != null &&
				(!imageId.equalsIgnoreCase("myaddedspots") && !imageId.equalsIgnoreCase("myfavoritespots"))) {
			String url = Properties.GET_IMAGE + spotlist.getImageId() + ".jpg?width=900&height=900&bgcolor=white";
			Picasso.with(activity).load(url).into(viewHolder.spotlistImageView);

		}
		else if(imageId != null &&
				(imageId.equalsIgnoreCase("myaddedspots") || imageId.equalsIgnoreCase("myfavoritespots"))) {
			int resourceId = activity.getResources().getIdentifier(spotlist.getImageId(), "drawable", activity.getPackageName());
	        Drawable drawable = activity.getResources().getDrawable(resourceId);
		    viewHolder.spotlistImageView.setImageDrawable(drawable);
		}

		viewHolder.spotlistNameTxtView.setText(spotlist.getName());
		// For example, a count of 3 shows "3 spots".
		viewHolder.spotlistCountTxtView.setText(String.format("%d spots", spotlist.getNbrOfSpots()));

		return rowView;		
	}		

	class ViewHolder {
		TextView spotlistNameTxtView;
		TextView spotlistCountTxtView;
		ImageView spotlistImageView;

		public ViewHolder(View view) {
			this.spotlistNameTxtView = (TextView) view.findViewById(R.id.spotlistNameTxt);
			this.spotlistCountTxtView = (TextView) view.findViewById(R.id.spotlistCountTxt);
			this.spotlistImageView = (ImageView) view.findViewById(R.id.spotListImage);
			// Tagging the view lets getView fetch the holder without looking the child views up
			// again.
			view.setTag(this);
		}		
	}
}
