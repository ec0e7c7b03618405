/*
 * Backs the spotlight screen's list, drawing position 0 as a header for the whole spotlight and
 * every later position as one of its spots. The header reads product and spotlight straight from
 * the owning SpotlightActivity, so both must be set before that row is drawn. SpotlightActivity
 * assigns them before adding items. Spot rows show a cropped picture downloaded with Picasso, with
 * a progress bar during the wait, plus the spot's description.
 */
package com.brinodex.discoverspotlights;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.inappbilling.util.products.SpotlightsProductConfiguration;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

    public class SpotlightsAdapter extends ArrayAdapter<Spotlight.SpotlightSpot> {
        /**
         * Used by loadImage for Picasso and by getProductImage for resources. getView instead
         * casts getContext, which is the same activity passed to super.
         */
        private SpotlightActivity activity;

        public SpotlightsAdapter(SpotlightActivity activity) {
            super(activity, 0, new ArrayList<Spotlight.SpotlightSpot>());
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            final SpotlightActivity activity = (SpotlightActivity) getContext();
            // Position alone picks the row type. Whatever item 0 holds (SpotlightActivity adds
            // null) is never read here.
            if (position == 0) {
                rowView = addHeaderView(activity, rowView, position, convertView, parent);
            } else {
                rowView = addItemView(activity, rowView, position, convertView, parent);
            }

            return rowView;
        }

        private View addHeaderView(SpotlightActivity activity, View rowView, int position, View convertView,
                ViewGroup parent) {


            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.spotlightitem_header, parent, false);

            SpotlightsProductConfiguration product = activity.product;

            ImageView spotlightItemHeaderImg = (ImageView) rowView.findViewById(R.id.spotlightItemHeaderImg);

            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // Half the screen width: a 1080-pixel-wide screen gives a 540-pixel-tall header image,
            // cropped to fill.
            double imageHeight = screenWidth * 0.5; // 2 : 1 ratio
            spotlightItemHeaderImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            spotlightItemHeaderImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) imageHeight));
            spotlightItemHeaderImg.setImageDrawable(getProductImage(product.getImageName()));

            TextView spotlightItemHeaderSpotsCountTxt = (TextView) rowView.findViewById(R.id.spotlightItemHeaderSpotsCountTxt);
            // The count comes from the spotlight itself, not from the adapter's item count, which
            // also includes the header placeholder.
            spotlightItemHeaderSpotsCountTxt.setText(String.format("%d Spots", activity.spotlight.getSpotsCount()));

            TextView spotlightItemHeaderPriceTxt = (TextView) rowView.findViewById(R.id.spotlightItemHeaderPriceTxt);

            // Owned products hide the price with GONE, and others show it. The header sets no
            // click listener on it either way.
            if (product.isOwned()) {
                spotlightItemHeaderPriceTxt.setVisibility(View.GONE);
            }
            else {
                spotlightItemHeaderPriceTxt.setVisibility(View.VISIBLE);
                spotlightItemHeaderPriceTxt.setText(product.getPriceWithCurrencySign());
            }
            return rowView;
        }

        private View addItemView(Activity activity, View rowView, int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.spotlightitem, parent, false);
            // Positions here start at 1, so the item is one of the spotlight's spots, never the
            // header placeholder.
            Spotlight.SpotlightSpot spot = getItem(position);

            ImageView spotlightItemImg = (ImageView) rowView.findViewById(R.id.spotlightItemImg);
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // 0.375 is three eighths of the width, so a 1080-pixel-wide screen gives a
            // 405-pixel-tall image.
            double imageHeight = screenWidth * 0.375; // 8 : 3 ratio
            spotlightItemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            spotlightItemImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) imageHeight));

            loadImage(spot, spotlightItemImg, rowView);

            TextView spotlightItemNameTxt = (TextView) rowView.findViewById(R.id.spotlightItemNameTxt);
            spotlightItemNameTxt.setText(spot.getDescription());
            return rowView;
        }

        private void loadImage(Spotlight.SpotlightSpot spot, ImageView spotlightItemImg, final View rowView) {
            // The URL is built from the spot's image id, with query parameters for a 900 by 900
            // size and a white background.
            String imageUrl = Properties.GET_IMAGE + spot.getImageId() + ".jpg?width=900&height=900&bgcolor=white";

            final ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.spotlightProgressBar);
            // The bar is shown before the load starts and hidden by both callbacks, so it never
            // stays up after a failed download.
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(imageUrl).into(spotlightItemImg, new Callback() {

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        public Drawable getProductImage(String imageName) {
            Resources resources = activity.getResources();
            // This is the same lookup as in DiscoverSpotlightsAdapter: an unknown name yields id
            // 0, and getDrawable then throws.
            final int resourceId = resources.getIdentifier(imageName, "drawable", activity.getPackageName());
            return resources.getDrawable(resourceId);
        }
    }
