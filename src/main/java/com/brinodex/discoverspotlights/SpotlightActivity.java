/*
 * Shows one spotlight with its name, a header row and its spots, fetched from the server for the
 * product chosen by the "position" extra. onCreate sends a SPOTLIGHT_LIST request, and onEvent
 * handles replies through EventBus, to which the activity is subscribed only between onStart and
 * onStop. When the list arrives the adapter is rebuilt. If the product is owned, one SPOTLIGHT
 * request is sent per spot. Those replies accumulate in spots, and a row tap opens the matching
 * Spot once its reply is in.
 */
package com.brinodex.discoverspotlights;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.inappbilling.util.products.SpotlightsProductConfiguration;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;
import com.brinodex.user.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpotlightActivity extends Activity {

    /**
     * Read by SpotlightsAdapter when it draws the header. It is set when the SPOTLIGHT_LIST
     * message arrives.
     */
    public Spotlight spotlight;
    public SpotlightsProductConfiguration product;
    /**
     * Stays null until the first SPOTLIGHT reply. It is then filled in arrival order, not list
     * order.
     */
    private List<Spot> spots = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotlight);


        Intent intent = getIntent();
        // A missing extra falls back to position 0, the first product.
        int position = intent.getIntExtra("position", 0);

        product = SpotlightsProductConfiguration.getByPosition(position);

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", product.getProductId());
        Comm spotlightComm = new Comm(this, DATATYPE.SPOTLIGHT_LIST, Properties.GET_SPOTLIGHT_LIST, null);
        spotlightComm.execute(params);

        FrameLayout spotlightBackBtn = (FrameLayout) findViewById(R.id.spotlightBackBtn);
        spotlightBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotlightActivity.this.onBackPressed();
            }
        });

        FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
    }

    @Override
    public void onBackPressed() {
        finish();
        // This must follow finish directly so that the given animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(EventMessage eventMessage) {
        if (eventMessage.getType() == DATATYPE.SPOTLIGHT_LIST) {

            final ListView spotlightListView = (ListView) findViewById(R.id.spotlightListView);
            // Each SPOTLIGHT_LIST message creates a new adapter, so a repeated message replaces
            // the rows rather than appending to them.
            final SpotlightsAdapter adapter = new SpotlightsAdapter(this);
            spotlightListView.setAdapter(adapter);
            spotlight = (Spotlight) eventMessage.getData();

            // SpotlightsAdapter always draws position 0 as the header, so this null keeps the real
            // spots at positions 1 and up. With three spots, the adapter holds four items.
            adapter.add(null); // Add empty headerSpot for header item
            adapter.addAll(spotlight.getSpots());
            adapter.notifyDataSetChanged();


            // Spot details and row taps are set up only for owned products. For other products the
            // rows still show, but tapping them does nothing.
            if (product.isOwned()) {
                Preferences prefs = new Preferences(this);
                User user = prefs.getCurrentUser();
                // Load spots for all spotlight spotlightSpots
                for (Spotlight.SpotlightSpot spotlightSpot : spotlight.getSpots()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", spotlightSpot.getGid());
                    params.put("userId", user.getUserId());
                    // There is one request per spot, so replies may arrive in any order. They are
                    // matched to rows later by gid, not by position.
                    Comm spotlightComm = new Comm(this, DATATYPE.SPOTLIGHT, Properties.GETSPOT_V2, null);
                    spotlightComm.execute(params);
                }


                spotlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Spotlight.SpotlightSpot spotlightSpot = (Spotlight.SpotlightSpot) parent.getAdapter().getItem(position);

                        // This is null for the header row or while the spot's reply has not
                        // arrived yet; the tap is then ignored.
                        Spot spot = getSpotBySpotlightId(spotlightSpot);

                        if (spot != null) {

                            Intent myIntent = new Intent(SpotlightActivity.this, SpotActivity.class);
                            myIntent.putExtra("spot", spot);
                            SpotlightActivity.this.startActivity(myIntent);
                        }
                    }

                    private Spot getSpotBySpotlightId(Spotlight.SpotlightSpot spotlightSpot) {
                        // The header row has no spotlight spot
                        if (spots != null && spotlightSpot != null) {
                            for (Spot spot : spots) {
                                // Returns the first spot whose gid equals the row's gid, so a
                                // second reply for the same gid is never reached.
                                if (spot.getgId().equals(spotlightSpot.getGid())) {
                                    return spot;
                                }
                            }
                        }
                        return null;
                    }

                });
            }

            TextView spotlightHeadlineTxt = (TextView) findViewById(R.id.spotlightHeadlineTxt);
            spotlightHeadlineTxt.setText(spotlight.getName());
        }

        // This branch is checked on its own, separately from the SPOTLIGHT_LIST branch. Nothing
        // clears the list, so each reply is appended, including repeats.
        if (eventMessage.getType() == DATATYPE.SPOTLIGHT) {
            Spot spot = (Spot) eventMessage.getData();
            if (spots == null) {
                spots = new ArrayList<Spot>();


            }
            spots.add(spot);
        }

    }

}
