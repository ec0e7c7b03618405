/*
 * Lists every spotlight product as a row with a picture, name, info text and, for products not yet
 * owned, a tappable price. The constructor fills the adapter once from
 * SpotlightsProductConfiguration.values(). getView builds each row from the product at that
 * position, sizing the picture from the screen width and loading it by drawable name through
 * getProductImage. Tapping the price hands the product to the in-app billing object held by the
 * MainActivity passed in as context.
 */
package com.brinodex.discoverspotlights;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinodex.MainActivity;
import com.brinodex.R;
import com.brinodex.inappbilling.util.products.SpotlightsProductConfiguration;

import java.util.ArrayList;

    public class DiscoverSpotlightsAdapter extends ArrayAdapter<SpotlightsProductConfiguration> {
        /**
         * Used for asset, resource and package lookups and for the purchase click. It must be a
         * MainActivity, because the price listener casts it to one.
         */
        private Context context;

        public DiscoverSpotlightsAdapter(Context context) {
            super(context, 0, new ArrayList<SpotlightsProductConfiguration>());

            // Rows follow the order of values(), so position n in the list shows the n-th value.
            for (SpotlightsProductConfiguration product : SpotlightsProductConfiguration.values()) {
                add(product);
            }
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            final Activity activity = (Activity) getContext();
            final SpotlightsProductConfiguration product = getItem(position);

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.discoverspotlightsitem, parent, false);

            ImageView productImg = (ImageView) rowView.findViewById(R.id.productImg);
            productImg.setImageDrawable(getProductImage(product.getImageName()));

            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // The height is two thirds of the screen width, so a 1080-pixel-wide screen gives a
            // 720-pixel-tall picture. CENTER_CROP fills that box and trims whatever overflows.
            double imageHeight = screenWidth * (2.0/3); // 3 : 2 ratio
            productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            productImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) imageHeight));

            TextView productNameView = (TextView) rowView.findViewById(R.id.productName);
            productNameView.setText(product.getName());
            setTextViewFont(productNameView);

            TextView productInfoView = (TextView) rowView.findViewById(R.id.productInfo);
            productInfoView.setText(product.getInfo());
            setTextViewFont(productInfoView);


            TextView productPriceView = (TextView) rowView.findViewById(R.id.productPrice);
            // Owned products hide the price with GONE, so it takes no space, and they get no
            // purchase listener. The else branch sets VISIBLE explicitly.
            if (product.isOwned()) {
                productPriceView.setVisibility(View.GONE);
            }
            else {
                productPriceView.setVisibility(View.VISIBLE);
                productPriceView.setText(product.getPriceWithCurrencySign());
                productPriceView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).inAppBilling.launchPurchaseFlow(product);
                    }
                });
            }
            return rowView;
        }

        private void setTextViewFont(TextView textView) {
            // The typeface is read from the app's assets on each call. A black shadow with radius
            // 10 and no offset is then drawn behind the text.
            Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Avenir-Next.ttc");
            textView.setTypeface(typeface);
            textView.setShadowLayer(10, 0, 0, Color.BLACK);
        }

        public Drawable getProductImage(String imageName) {
            Resources resources = this.context.getResources();
            // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
            // Resources.NotFoundException, so every imageName must match a drawable resource.
            final int resourceId = resources.getIdentifier(imageName, "drawable", this.context.getPackageName());
            return resources.getDrawable(resourceId);
        }
    }
