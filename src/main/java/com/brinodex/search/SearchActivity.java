/*
 * One query string searches spots and users in parallel. search() fires two Comm requests with the
 * same params, and each reply arrives separately as an EventMessage that replaces its own list's
 * adapter. Tapping a user row opens UserActivity with that user's id. Bus registration is tied to
 * onStart and onStop, so results arriving while the screen is stopped do not reach it.
 */
package com.brinodex.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.profile.SearchUser;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.spot.Spot;
import com.brinodex.spotlist.SpotListAdapter;
import com.brinodex.user.UserActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity {

    private EditText searchTxt;
    private ListView searchSpotsList;
    private ListView searchUsersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchTxt = (EditText) findViewById(R.id.searchTxt);
        searchSpotsList = (ListView) findViewById(R.id.searchSpotsList);
        searchUsersList = (ListView) findViewById(R.id.searchUsersList);

        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action and the Go button share search(); other editor
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.searchGoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        searchUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchUser user = (SearchUser) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchActivity.this, UserActivity.class);
                intent.putExtra("userId", user.getUserId());
                startActivity(intent);
                // The enter animation is the counterpart of the reversed pair used in
                // onBackPressed.
                overridePendingTransition(R.anim.animation1, R.anim.animation2);
            }
        });

        FrameLayout searchBackBtn = (FrameLayout) findViewById(R.id.searchBackBtn);
        searchBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
    }

    private void search() {
        Map<String, String> params = new HashMap<String, String>();
        // The raw text is sent untrimmed, and an empty query is sent as well.
        params.put("name", searchTxt.getText().toString());
        // A logged-in user must be stored, because getCurrentUser returns null otherwise.
        params.put("userId", new Preferences(this).getCurrentUser().getUserId());
        // Both requests use the same map; their replies can arrive in either order and are handled
        // independently.
        new Comm(this, DATATYPE.SEARCH_SPOTS, Properties.SEARCH_FOR_SPOTS, null).execute(params);
        new Comm(this, DATATYPE.SEARCH_USER, Properties.SEARCH_FOR_USERS, null).execute(params);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(EventMessage eventMessage) {
        if (eventMessage.getType() == DATATYPE.SEARCH_SPOTS) {
            // The cast is unchecked; SEARCH_SPOTS data must be an ArrayList of Spot.
            ArrayList<Spot> spots = (ArrayList<Spot>) eventMessage.getData();
            // Each search installs a new adapter, so earlier results are replaced rather than
            // appended.
            searchSpotsList.setAdapter(new SpotListAdapter(this, spots, false));
        }

        if (eventMessage.getType() == DATATYPE.SEARCH_USER) {
            ArrayList<SearchUser> users = (ArrayList<SearchUser>) eventMessage.getData();
            searchUsersList.setAdapter(new SearchUserAdapter(this, users));
        }
    }

    private class SearchUserAdapter extends ArrayAdapter<SearchUser> {

        private SearchUserAdapter(Activity activity, List<SearchUser> users) {
            // The resource id is 0 because getView inflates its own layout.
            super(activity, 0, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View rowView = getLayoutInflater().inflate(R.layout.searchuseritem, parent, false);
            SearchUser user = getItem(position);
            ((TextView) rowView.findViewById(R.id.searchUserNameTxt)).setText(user.getUserName());
            ((TextView) rowView.findViewById(R.id.searchUserLocationTxt)).setText(user.getLocation());
            return rowView;
        }
    }
}
