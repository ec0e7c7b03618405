/*
 * Runs one server request per task instance off the UI thread and hands the result back on it. The
 * constructor checks connectivity and, when offline, turns the progress view into a red banner.
 * doInBackground switches on the DATATYPE. Read requests first consult the shared cache. Otherwise
 * it builds a GET from the parameter map through sendRequest, parses the JSON with Gson and writes
 * lists and spots back to the cache. onPostExecute posts the result as an EventMessage on the
 * default EventBus and to the optional callback, or shows a failure banner. Photo uploads go
 * through sendImage, which shrinks and rotates the image before a multipart POST. A static map of
 * last filters decides when cached spot lists are dropped.
 */
package com.brinodex.server;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.cache.Cache;
import com.brinodex.cache.CacheImpl;
import com.brinodex.cache.CachedMapLocation;
import com.brinodex.discoverspotlights.Spotlight;
import com.brinodex.logger.LogUtils;
import com.brinodex.mylists.Spotlist;
import com.brinodex.notification.Notification;
import com.brinodex.profile.SearchUser;
import com.brinodex.spot.Spot;
import com.brinodex.spot.comments.Comment;
import com.brinodex.user.User;
import com.brinodex.user.Video;
import com.brinodex.user.VideoDetails;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a single Map<String, String> of request parameters as its first execute argument. The
 * result type depends on the DATATYPE: a list, a model object or a string.
 */
public class Comm extends AsyncTask<Object, Void, Object> {

    /**
     * Set once in the constructor. When false, doInBackground returns null at once and
     * onPostExecute stays silent, because the no-internet banner was already shown.
     */
    private boolean        networkAvailable = false;

    private Activity        activity;
    private String          callingClassId;
    /**
     * For GET requests sendRequest appends the encoded query directly to this field, with no
     * separator added. printUrl and setURI then read the extended value.
     */
    private String          serverUrl;
    /**
     * Selects both the branch in doInBackground and the cache slot that parsed spot lists are
     * stored under.
     */
    private DATATYPE        type;
    /**
     * Optional; when null, the result is delivered only over EventBus.
     */
    private CommCallback    callback;

    // The filter last sent per type of spot list
    private static final Map<DATATYPE, String> lastFilters = new HashMap<DATATYPE, String>();

    /**
     * Checks connectivity when the task is constructed, not when it executes. When offline it
     * shows the no-internet banner right away, and the task later does nothing.
     */
    public Comm(Activity activity, DATATYPE type, String serverUrl, CommCallback callback) {
        this.activity   = activity;
        this.type       = type;
        this.serverUrl  = serverUrl;
        this.callback   = callback;

        if (!isNetworkAvailable()) {
            showNetworkError(R.string.network_no_internet);
        } else {
            networkAvailable = true;
        }
    }

    /**
     * Copied into every EventMessage posted by onPostExecute, alongside the type and the data.
     */
    public void setCallingClassId(String callingClassId) {
        this.callingClassId = callingClassId;
    }

    /**
     * Runs on a worker thread and returns the parsed reply, a cached value or null. Any exception
     * from the request or the parsing is printed and turns into null, which onPostExecute reports
     * as a failed request.
     */
    @Override
    protected Object doInBackground(Object... objects) {

        Object result = null;
        if (!networkAvailable) {
            return null;
        }

        Map<String, String> params = null;
        // Only the first argument is read. Its keys become query parameter names, and the branches
        // below also read specific keys from it, such as id, spotId and filter.
        if (objects != null) {
            params = (Map<String, String>) objects[0];
        }

        try {

            switch (type) {

                // Login, sign-up and similar calls return only the Data string of the reply, or -1
                // when that can't be read.
                case LOGIN:
                    result = convertJSonToUserIdString(sendRequest(HttpMethod.GET, params));
                    break;

                case SIGN_UP:
                    result = convertJSonToUserIdString(sendRequest(HttpMethod.GET, params));
                    break;

                case UPDATE_FACEBOOK_ID:
                    result = convertJSonToUserIdString(sendRequest(HttpMethod.GET, params));
                    break;

                case NOTIFICATIONS:
                    result = convertJsonTONotifications(sendRequest(HttpMethod.GET, params));
                    break;

                case USER:
                    result = convertJsonTOUser(sendRequest(HttpMethod.GET, params));
                    break;

                // Spot lists treat an empty cached collection as a miss. Only then is the server
                // asked, and convertJSonToSpots stores the fresh list under this type.
                case LATEST_SPOTS:
                    // Must run before the cache lookup, so that a changed filter empties the slot
                    // and forces the request.
                    dropCachedSpotsOnNewFilter(params);
                    result = getCache().getSpots(type);
                    if (((Collection<Spot>)result).isEmpty()) {
                        result = convertJSonToSpots("", sendRequest(HttpMethod.GET, params));
                    }
                    break;

                case MY_SPOTLISTS:
                    result = convertJSonToSpotsLists(sendRequest(HttpMethod.GET, params));
                    break;

                case MY_ADDED_SPOTS:
                    result = getCache().getSpots(type);
                    if (((Collection<Spot>)result).isEmpty()) {
                        result =  convertJSonToSpots("", sendRequest(HttpMethod.GET, params));
                    }
                    break;

                case MY_BOOKMARKED_SPOTS:
                    result = getCache().getSpots(type);
                    if (((Collection<Spot>)result).isEmpty()) {
                        result =  convertJSonToSpots("", sendRequest(HttpMethod.GET, params));
                    }
                    break;

                case MY_SPOTLISTS_LIST:
                    result = convertJSonToSpots("", sendRequest(HttpMethod.GET, params));
                    break;

                // The raw reply string is returned unparsed, so any non-null body, even an error
                // text, reaches subscribers.
                case USER_SPOTLIST:
                    result = sendRequest(HttpMethod.GET, params);
                    break;

                case CLOSEST_SPOTS:
                    dropCachedSpotsOnNewFilter(params);
                    result = getCache().getSpots(type);
                    if (((Collection<Spot>)result).isEmpty()) {
                        result = convertJSonToSpots("", sendRequest(HttpMethod.GET, params));
                    }
                    break;

                // Cached map spots are reused only when this exact latitude/longitude pair was
                // requested before. The strings are compared as they are, so 52.1 and 52.10 count
                // as different places. On a miss the location is recorded after the fetched spots
                // have been cached.
                case CLOSEST_MAP_SPOTS:
                    dropCachedSpotsOnNewFilter(params);
                    List<CachedMapLocation> cachedMapLocation = getCache().getCachedMapLocations();

                    if (isCachedLocationOnMap(params, cachedMapLocation)) {
                        result = getCache().getSpots(type);
                    } else {
                        result = convertJSonToSpots("", sendRequest(HttpMethod.GET, params));
                        getCache().storeCurrentMapLocation(params);
                    }

                    break;

                case SEARCH_SPOTS:
                    result =  convertJSonToSpots("", sendRequest(HttpMethod.GET, params));
                    break;

                case SEARCH_USER:
                    result =  convertJSonToUsers(sendRequest(HttpMethod.GET, params));
                    break;

                case SPOTLIGHT_LIST:
                    result = convertJSonToSpotlight(sendRequest(HttpMethod.GET, params));
                    break;

                // Single spots are looked up by the id parameter. A null from the cache means a
                // miss, and convertJSonToSpot caches the fetched spot for the next lookup.
                case SPOTLIGHT:
                    String spotId = params.get("id");
                    result = getCache().getSpot(spotId);
                    if (result == null) {
                        result = convertJSonToSpot(sendRequest(HttpMethod.GET, params));
                    }
                    break;

                case SPOT_IMAGE:
                    result = sendImage(params);
                    break;

                // The result is the Data field of the reply; -1 means the body was not JSON or
                // lacked Data. On any other value the cached own spots are emptied and a spot
                // built from the same parameters is added to the latest list. The known map
                // locations are also forgotten, so the next map request goes to the server.
                case SAVE_SPOT:
                    result = convertJSonToUserIdString(sendRequest(HttpMethod.GET, params));
                    if (!"-1".equals(result)) {
                        getCache().storeSpots(DATATYPE.MY_ADDED_SPOTS, new ArrayList<Spot>());
                        getCache().storeSpot(DATATYPE.LATEST_SPOTS, new Spot(params));
                        getCache().getCachedMapLocations().clear();
                    }
                    break;

                case EDIT_SPOT:
                    result = sendRequest(HttpMethod.GET, params);
                    break;

                case LIKE:
                    result = convertJSonToLike(sendRequest(HttpMethod.GET, params), params);
                    break;

                case SPOT:
                    spotId = params.get("id");
                    result = getCache().getSpot(spotId);
                    if (result == null) {
                        result = convertJSonToSpot(sendRequest(HttpMethod.GET, params));
                    }
                    break;

                // Comments are cached per spotId, and an empty cached list triggers the request.
                case COMMENTS:
                    spotId = params.get("spotId");
                    result = getCache().getComments(spotId);
                    if (((Collection<Comment>)result).isEmpty()) {
                        result =  convertJsonToComment(spotId, sendRequest(HttpMethod.GET, params));
                    }
                    break;

                // The cached comments for the spot are dropped whatever the reply, so the next
                // COMMENTS request reloads them, including the new one.
                case ADD_COMMENT:
                    result = convertJSonToUserIdString(sendRequest(HttpMethod.GET, params));
                    getCache().deleteComment(params.get("spotId"));
                    break;

                case ADD_BOOKMARK_TO_LIST:
                case MOVE_BOOKMARK_TO_LIST:
                    sendRequest(HttpMethod.GET, params);
                    // A non-null placeholder, so onPostExecute still posts an event and does not
                    // show the failure banner.
                    result = "do nothing";
                    break;

                case REMOVE_BOOKMARK_FROM_LIST:
                    sendRequest(HttpMethod.GET, params);
                    result = "do nothing";
                    break;

                case REPORT_SPOT:
                    result = convertJSonToUserIdString(sendRequest(HttpMethod.GET, params));
                    break;

                case ADD_RATING:
                    result = convertJSonToUserIdString(sendRequest(HttpMethod.GET, params));
                    break;

                case UPDATE_PROFILE:
                    result = sendRequest(HttpMethod.GET, params);
                    break;

                case RESEND_PASSWORD:
                    result = convertJSonToUserIdString(sendRequest(HttpMethod.GET, params));
                    break;

                // Similar spots are cached under the spot they relate to rather than under the
                // type, which is why the id is passed on.
                case SIMILAR_SPOTS:
                    String id = params.get("spotId");
                    result = getCache().getSimilarSpots(id);
                    if (((Collection<Spot>)result).isEmpty()) {
                        // store similar spots under their related spots
                        result = convertJSonToSpots(id, sendRequest(HttpMethod.GET, params));
                    }
                    break;

                case VIDEOS:
                    result = convertJSonToUserVideo(sendRequest(HttpMethod.GET, params));
                    break;

                  case USER_VIDEO_DETAILS:
                      result = convertJSonToUserVideoDetails(sendRequest(HttpMethod.GET, params));
                      break;

                // Unhandled types leave result null, which onPostExecute treats as a failed
                // request.
                default:
                    LogUtils.LOGD("", "NOT_IMPLEMENTED");
                    break;
            }

        } catch (Exception e) {
            // Swallowed here so the task completes normally; the null result is what carries the
            // failure.
            e.printStackTrace();
        }

        return result;
    }


    /**
     * True when any stored map location has exactly the same latitude and longitude strings as
     * sCurrent_latitude and sCurrent_longitude. An empty list, or keys missing from params, give
     * false.
     */
    private boolean isCachedLocationOnMap(Map<String, String> params,
            List<CachedMapLocation> cachedMapLocation) {
        boolean result = false;

        String mapLatitude  = params.get("sCurrent_latitude");
        String mapLongitude = params.get("sCurrent_longitude");

        if (!cachedMapLocation.isEmpty()) {
            for (CachedMapLocation cachedLocation : cachedMapLocation) {
                String cachedlongitude = cachedLocation.getLongitude();
                String cachedlatitude  = cachedLocation.getLatitude();
                if (cachedlatitude.equals(mapLatitude) && cachedlongitude.equals(mapLongitude)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    // A changed filter empties the cached spots of this type, so the request reaches the server
    private void dropCachedSpotsOnNewFilter(Map<String, String> params) {
        // Map.put returns the previous filter for this type, so one call both records the new
        // filter and compares it with the old one. The first request of a type has no previous
        // value and therefore also clears. Example: LATEST_SPOTS was last sent with filter a and
        // now with b, so its list and all map locations are cleared; a repeat with b keeps them.
        if (!params.get("filter").equals(lastFilters.put(type, params.get("filter")))) {
            getCache().storeSpots(type, new ArrayList<Spot>());
            getCache().getCachedMapLocations().clear();
        }
    }

    /**
     * All instances share one cache singleton, so what one request stores is seen by the next.
     */
    private Cache getCache() {
        return CacheImpl.INSTANCE;
    }

    /**
     * True when either Wi-Fi or mobile data reports connected. A network type the device lacks
     * comes back null and counts as disconnected.
     */
    private boolean isNetworkAvailable() {
        boolean hasConnectedWifi   = false;
        boolean hasConnectedMobile = false;

        ConnectivityManager connect = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi   = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if(  (wifi == null || !wifi.isConnected())  &&
                (mobile == null || !mobile.isConnected()) ){
            LogUtils.LOGD("", "No internet connection could be found, please make sure that Wifi or mobile data is enabled!");
        } else {
            hasConnectedWifi   = true;
            hasConnectedMobile = true;
        }

        return hasConnectedWifi || hasConnectedMobile;
    }


    /**
     * Turns the activity's progressView, if the layout has one, into a red banner with white text,
     * the given headline and an empty message, then slides it 112 pixels down. It touches views
     * directly, so callers must be on the UI thread.
     */
    private void showNetworkError(int headlineId) {
        View progressView = activity.findViewById(R.id.progressView);
        if (progressView != null){

            String headline = activity.getResources().getString(headlineId);
            ((TextView)progressView.findViewById(R.id.progressHeadlineTxt)).setText(headline);
            ((TextView)progressView.findViewById(R.id.progressMessageTxt)).setText("");

            progressView.setAlpha(1);
            TextView progressHeadlineTxt = (TextView)(progressView.findViewById(R.id.progressHeadlineTxt));
            progressHeadlineTxt.setTextColor(Color.WHITE);

            TextView progressMessageTxt = (TextView)(progressView.findViewById(R.id.progressMessageTxt));
            progressMessageTxt.setTextColor(Color.WHITE);

            progressView.setBackgroundColor(Color.RED);

            progressView.setVisibility(View.VISIBLE);
            progressView.animate().translationY(112);
        }
    }


    /**
     * Parses the whole reply straight into a Spotlight with Gson; unlike the spot parsers, it
     * caches nothing.
     */
    private Spotlight convertJSonToSpotlight(String spotlightAsJson) throws JSONException {

        return new Gson().fromJson(spotlightAsJson, Spotlight.class);
    }

    /**
     * Runs on the UI thread. A non-null result is posted first to EventBus and then to the
     * callback. Null means failure, and the request-failed banner appears only if the network was
     * up, since an offline task already showed its own banner.
     */
    @Override
    protected void onPostExecute(Object object) {
        if(object != null){
            EventMessage eventMessage = new EventMessage();
            eventMessage.setType(type);
            eventMessage.setData(object);
            eventMessage.setCallingClassId(callingClassId);
            EventBus.getDefault().post(eventMessage);

            if (callback != null) {
                callback.onFinish(object);
            }
        } else if (networkAvailable) {
            showNetworkError(R.string.network_request_failed);
        }
    }


    /**
     * Both a body that is not a JSON object and an object without Data fall back to -1, which
     * callers such as SAVE_SPOT test for.
     */
    private String convertJSonToUserIdString(String userIdAsJson){

        JSONObject serverResponse = null;
        String userId = "-1";
        try {
            serverResponse = new JSONObject(userIdAsJson);
        } catch (JSONException e) {
            LogUtils.LOGE("","could not getSpots data from server, URL: " + Properties.SERVER_URL);
        }
        try {
            if (serverResponse != null) {
                userId = serverResponse.getString("Data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * Joins the Data field and the spot id with a comma, so subscribers know which spot the count
     * belongs to. For example, Data 12 and spotId 7 give 12,7, and an unreadable reply gives -1,7.
     */
    private String convertJSonToLike(String likeAsJson, Map<String, String> params) {

        JSONObject serverResponse = null;
        String likesCount = "-1";
        try {
            serverResponse = new JSONObject(likeAsJson);
        } catch (JSONException e) {
            LogUtils.LOGE("","could not getSpots data from server, URL: " + Properties.SERVER_URL);
        }
        try {
            if (serverResponse != null) {
                likesCount = serverResponse.getString("Data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return likesCount + "," + params.get("spotId");
    }

    /**
     * The JSONArray constructor throws JSONException on a reply that is not a JSON array, before
     * Gson maps the text into notifications.
     */
    private List<Notification> convertJsonTONotifications(String notificationsAsJson) throws JSONException {

        List<Notification> notifications = null;

        JSONArray userInformation = new JSONArray(notificationsAsJson);
        if (userInformation != null) {
            Type collectionType = new TypeToken<List<Notification>>(){}.getType();
            notifications = new Gson().fromJson(notificationsAsJson, collectionType);
        }

        return notifications;
    }

    /**
     * A reply that is not a JSON object throws before Gson reads it, and the exception reaches
     * doInBackground, which then returns null.
     */
    private User convertJsonTOUser(String userAsJson) throws JSONException {

        User user = null;

        JSONObject userInformation = new JSONObject(userAsJson);
        if (userInformation != null) {
            user = new Gson().fromJson(userAsJson, User.class);
        }

        return user;
    }

    /**
     * Search results are never cached, so every search goes to the server.
     */
    private ArrayList<SearchUser> convertJSonToUsers(String profileAsJson) throws JSONException {

        ArrayList<SearchUser> profiles = null;

        JSONArray userInformation = new JSONArray(profileAsJson);
        if (userInformation != null) {
            Type collectionType = new TypeToken<ArrayList<SearchUser>>(){}.getType();
            profiles = new Gson().fromJson(profileAsJson, collectionType);
        }

        return profiles;
    }

    /**
     * Parses a JSON array of spots, removes adverts and caches the remaining list: under spotId
     * for SIMILAR_SPOTS, otherwise under this task's type. The spotId argument is ignored for
     * every other type, which is why those callers pass an empty string.
     */
    private ArrayList<Spot> convertJSonToSpots(String spotId, String spotsAsJson) throws JSONException {

        ArrayList<Spot> spots = null;

        JSONArray userInformation = new JSONArray(spotsAsJson);
        if (userInformation != null) {
            Type collectionType = new TypeToken<ArrayList<Spot>>(){}.getType();
            spots = new Gson().fromJson(spotsAsJson, collectionType);

            filterOutAdverts(spots);

            Cache cache = getCache();
            if (type.equals(DATATYPE.SIMILAR_SPOTS)) {
                cache.storeSimilarSpots(spotId, spots);
            } else {
                cache.storeSpots(type, spots);
            }
        }
        return spots;
    }

    /**
     * Removes entries through the iterator, so the list stays valid during the loop. The cached
     * list and the returned list are the same filtered object.
     */
    private void filterOutAdverts(ArrayList<Spot> spots) {

        Iterator<Spot> iterator = spots.iterator();
        while (iterator.hasNext()) {
            Spot entry = iterator.next();
            if (entry.isAddvert()) {
                iterator.remove();
            }
        }
    }

    /**
     * Caches the parsed spot so later SPOT and SPOTLIGHT requests for its id are answered without
     * a request.
     */
    private Spot convertJSonToSpot(String spotAsJson) throws JSONException {

        Spot spot = null;

        JSONObject spotInformation = new JSONObject(spotAsJson);
        if (spotInformation != null) {
            spot = new Gson().fromJson(spotAsJson, Spot.class);
            getCache().storeSpot(spot);
        }
        return spot;
    }

    /**
     * Spot lists are fetched fresh each time; nothing is stored in the cache.
     */
    private List<Spotlist> convertJSonToSpotsLists(String spotlistsAsJson) throws JSONException {

        List<Spotlist> spotlists = null;

        JSONArray userInformation = new JSONArray(spotlistsAsJson);
        if (userInformation != null) {
            Type collectionType = new TypeToken<List<Spotlist>>(){}.getType();
            spotlists = new Gson().fromJson(spotlistsAsJson, collectionType);
        }

        return spotlists;
    }

    /**
     * Stores the parsed comments under spotId, the key that COMMENTS reads and ADD_COMMENT clears.
     */
    private List<Comment> convertJsonToComment(String spotId, String commentsJson) throws JSONException {

        List<Comment> comments = null;

        JSONArray userInformation = new JSONArray(commentsJson);
        if (userInformation != null) {
            Type collectionType = new TypeToken<List<Comment>>(){}.getType();
            comments = new Gson().fromJson(commentsJson, collectionType);
            getCache().storeComments(spotId, comments);
        }

        return comments;
    }

    /**
     * A reply that is not a JSON array throws here, and the videos are not cached.
     */
    private List<Video> convertJSonToUserVideo(String videoJson) throws JSONException {

        List<Video> video = null;

        JSONArray userInformation = new JSONArray(videoJson);
        if (userInformation != null) {
            Type collectionType = new TypeToken<List<Video>>(){}.getType();
            video = new Gson().fromJson(videoJson, collectionType);
        }

        return video;
    }


    /**
     * Maps a single JSON object onto VideoDetails; a non-object reply throws before Gson runs.
     */
    private VideoDetails convertJSonToUserVideoDetails(String videoDetailsJson) throws JSONException {

        VideoDetails videoDetails = null;

        JSONObject userInformation = new JSONObject(videoDetailsJson);
        if (userInformation != null) {
            videoDetails = new Gson().fromJson(videoDetailsJson, VideoDetails.class);
        }

        return videoDetails;
    }


    /**
     * Uses a new HTTP client per call, turns every map entry into a parameter and returns the
     * response body as a string. For GET the UTF-8 encoded query is appended to serverUrl; for
     * POST the parameters become a form body. Failures are logged and rethrown to doInBackground.
     */
    public String sendRequest(HttpMethod method, Map<String, String> params) throws Exception {
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();

        try {
            HttpUriRequest request = null;

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Parameter order follows the map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }

            switch (method) {

                case GET:
                    request = new HttpGet();
                    String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                    // The field itself grows, for example base plus a=1&b=2, and printUrl and
                    // setURI below read the grown value.
                    serverUrl = serverUrl + paramString;
                    break;

                case POST:
                    request = new HttpPost();
                    ((HttpPost) request).setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    break;
            }
            // Runs before setURI and, for GET, after the query was appended, so printUrl can cut
            // the URL where the query starts.
            printUrl(method, nameValuePairs);

            ((HttpRequestBase) request).setURI(new URI(serverUrl));

            // Both times are truncated to whole seconds separately, so a 0.3 second request that
            // crosses a second boundary logs 1.
            long startTime = System.currentTimeMillis() / 1000;
            HttpResponse response = httpClient.execute(request);
            result = EntityUtils.toString(response.getEntity());
            long stoptime = System.currentTimeMillis() / 1000;
            LogUtils.LOGD("", " sendRequest  Received JSON from server: " + result);
            LogUtils.LOGD("", " Request took: " + (stoptime-startTime) +  " seconds." );

        } catch (URISyntaxException e) {
            LogUtils.LOGE("", " URISyntaxException message: " + e.toString());
            throw e;
        } catch (ClientProtocolException e) {
            LogUtils.LOGE("", " ClientProtocolException message: " + e.toString());
            throw e;
        } catch (IOException e) {
            LogUtils.LOGE("", "Could not connect to server, printing stack:\n \n ");
            throw e;
        } finally {
            // Runs on success and on every rethrown failure, releasing the per-call client's
            // connections.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }


    /**
     * Logs the method, the URL and only the parameter names, never their values. For GET the URL
     * is cut after the first question mark, which keeps the appended values out of the log;
     * without one, the whole URL is printed.
     */
    private void printUrl(HttpMethod method, List<NameValuePair> params) {
        String message = "";

        switch (method) {

            case GET:
                message = "HTTP GET \n";
                int queryStart = serverUrl.indexOf('?');
                message += (queryStart >= 0 ? serverUrl.substring(0, queryStart + 1) : serverUrl) + "\n";
                for (NameValuePair param : params) {
                    message += param.getName() + "\n";
                }
                break;

            case POST:
                message = "HTTP POST \n";
                message += serverUrl + "\n";
                for (NameValuePair param : params) {
                    message += param.getName() + "\n";
                }
                break;
        }

        LogUtils.LOGI("", "\n\n" + message + "\n\n");
    }


    /**
     * Uploads the photo at filePath as a multipart POST to serverUrl and returns the reply text,
     * or null when any step fails. isProfileImage defaults to false, and only a true value adds
     * the userId part.
     */
    public String sendImage(Map<String, String> params) {

        String filePath = "";
        String userId   = "";
        boolean isProfileImage = false;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equals("filePath")) {
                filePath = entry.getValue();
            }
            if (entry.getKey().equals("userId")) {
                userId = entry.getValue();
            }
            if (entry.getKey().equals("isProfileImage")) {
                isProfileImage = Boolean.parseBoolean(entry.getValue());
            }
        }

        // A missing path is only logged. Decoding then yields no bitmap, the failure is caught
        // below and the method returns null.
        if (filePath.length() == 0){
            LogUtils.LOGE("SERVERCOMMUNICATION", "Comm::sendImage missing filepath");
        }

        LogUtils.LOGD("SERVERCOMMUNICATION", "Comm - filePath: " + filePath + " url: " + serverUrl + " isProfileImage: " + isProfileImage + " userId: " + userId);
        String responseMessage = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(serverUrl);

        try {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap smallImage = createSmallerBitmap(filePath);
            // JPEG at quality 100, so the size reduction comes only from the downscaling in
            // createSmallerBitmap.
            smallImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] data = bos.toByteArray();

            // The server receives the image under the part name file, with the file name photo.jpg
            // whatever the source file was called.
            entity.addPart("file", new ByteArrayBody(data, "photo.jpg"));
            if (isProfileImage) {
                entity.addPart("userId", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));
            }

            httpPost.setEntity(entity);
            responseMessage = EntityUtils.toString(httpClient.execute(httpPost, localContext).getEntity(), "UTF-8");

            LogUtils.LOGD("SERVERCOMMUNICATION", "sendImageToServer(), response from server: " + responseMessage);

        } catch (Exception e) {
            LogUtils.LOGE("SERVERCOMMUNICATION", "sendImageToServer()" + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return responseMessage;
    }



    /**
     * Posts the parameters as a UTF-8 form to the given URL, independent of this task's fields. It
     * reports true only for status 200; other statuses and I/O errors are logged and give false.
     */
    public boolean send(List<NameValuePair> parameters, String serverUrl){
        boolean sent = false;

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(serverUrl);
        try {

            // Add your data
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httppost.setEntity(formEntity);

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            // Reads and logs the whole body before the status check, which consumes the entity.
            getResponseMessage(response);

            if (response.getStatusLine().getStatusCode() != 200) {
                LogUtils.LOGE("SERVERCOMMUNICATION", "Statuscode: " + response.getStatusLine().getStatusCode());
            }
            else {
                sent = true;
            }

        } catch (ClientProtocolException e) {
            LogUtils.LOGE("SERVERCOMMUNICATION", "Server error: " + e.toString());

        } catch (IOException e) {
            LogUtils.LOGE("SERVERCOMMUNICATION", "Server error: " + e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return sent;
    }


    /**
     * Logs the body line by line with newlines restored. Read errors are logged and ignored, so
     * send's result depends only on the status code.
     */
    private void  getResponseMessage(HttpResponse response){

        try {
            InputStream in = response.getEntity().getContent();    //Get the data in the entity
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder responseBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line + "\n");
            }

            in.close();

            LogUtils.LOGD("SERVERCOMMUNICATION", "ServerCommunicator::getResponseMessage - message: " + responseBuilder.toString());

        } catch (Exception e) {
            LogUtils.LOGE("SERVERCOMMUNICATION", "ServerCommunicator::getResponseMessage - exception: " + e.toString());
        }
    }

    /**
     * inSampleSize 2 decodes the file at half width and half height. The image is then turned
     * upright and scaled to width 640 with its aspect ratio kept. Example: a 4000x3000 photo
     * decodes at 2000x1500 and leaves as 640x480. Rotated by 90 degrees it becomes 1500x2000 and
     * leaves as 640x853, the height truncated from 853.33.
     */
    private Bitmap createSmallerBitmap(String filePath) {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 2;

        Bitmap bitmapOrg = BitmapFactory.decodeFile(filePath, bitmapOptions);
        bitmapOrg = rotateImage(filePath, bitmapOrg);

        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();

        // scale to a fixed width, keeping the aspect ratio
        double newWidth = 640;

        // Computed in double so the ratio is not lost to integer division before the cast.
        double newHeight = height * newWidth / width;
        return Bitmap.createScaledBitmap(bitmapOrg, (int) newWidth, (int)newHeight, true);
    }

    /**
     * Reads the file's EXIF orientation and rotates the bitmap by 90, 180 or 270 degrees to match.
     * Normal and mirrored orientations, and any error while reading the file, leave the bitmap as
     * it was.
     */
    private Bitmap rotateImage(String imagePath, Bitmap bitmapToRotate) {

        int rotate = 0;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.preRotate(rotate);
                // Rotating by 90 or 270 swaps width and height, and createSmallerBitmap measures
                // the bitmap only after this step.
                bitmapToRotate = Bitmap.createBitmap(bitmapToRotate, 0, 0, bitmapToRotate.getWidth(), bitmapToRotate.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.LOGD("SERVERCOMMUNICATION", "Rotated Image:" + rotate + " degrees");
        return bitmapToRotate;
    }
}
