/*
 * Holds the app's shared constants: log tags, server endpoint paths, query-string fragments,
 * handler and thread ids, list-type codes and request codes. The base URL is read once from the
 * system property "server.url", with a built-in fallback. Some endpoint constants already have
 * that base concatenated in when the class initializes; others are bare paths that need the base
 * put in front before use. Because the concatenation happens only once, at class load, assigning a
 * new SERVER_URL later does not change any of the precombined constants.
 */
package com.brinodex;

public class Properties {

    /**
     * One tag per subsystem, so log output can be filtered by area.
     */
    public static final String LOG_TAG = "BRINODEX";
    public static final String LOG_TAG_MAP = "BRINODEX_MAP";
    public static final String LOG_TAG_CAMERA = "BRINODEX_CAMERA";
    public static final String LOG_TAG_EXIF = "BRINODEX_EXIF";
    public static final String LOG_TAG_LOCATION = "BRINODEX_LOCATION";
    public static final String LOG_TAG_SERVERCOMMUNICATION = "BRINODEX_SERVERCOMMUNICATION";
    public static final String LOG_TAG_SHAREDCHECKER = "BRINODEX_SHAREDCHECKER";
    public static final String LOG_TAG_DOWNLOADING = "BRINODEX_DOWNLOADING";
    public static final String LOG_TAG_IMAGECACHE = "BRINODEX_IMAGECACHE";

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String DATABASE_NAME = "YOUR_FACEBOOK_APP_ID";
    /**
     * Ids that tell background jobs apart; the two values only need to differ from each other.
     */
    public static final int THREAD_ID_CLOSESTSPOTS = 0;
    public static final int THREAD_ID_SAVE_SPOT = 1;

    /**
     * Evaluated during class initialization, so a -Dserver.url=... JVM option must be set before
     * the class loads. The fallback ends in '/', so the relative paths below, which have no
     * leading slash, join without a double slash.
     */
    public static String SERVER_URL = System.getProperty("server.url", "https://api.spotservice.example/");

    /**
     * These hold no host. A full request URL is SERVER_URL, then the path, then key=value
     * parameters after the trailing '?'.
     */
    public final static String CHECK_FOR_SHARED_SPOTS = "dataservice/CheckForSharedSpots?";
    public final static String GET_COUNT_SHARED = "dataservice/GetCountSharedSpots?";
    public final static String GET_COUNT_FAVORITES = "dataservice/GetCountFavorites?";
    public final static String DELETE_SHARED_SPOT = "dataservice/DeleteShare?";
    public final static String SEND_SHARE_SPOT = "dataservice/ShareSpot?";

    /**
     * Unlike the neighbouring paths, these two already contain SERVER_URL, so putting the base in
     * front again would double it.
     */
    public final static String SEND_LOGIN_DETAILS = SERVER_URL + "dataservice/AppLogin?";
    public final static String GET_PROFILE_DATA = SERVER_URL + "dataservice/GetUserV2?";
    public final static String SEND_UPDATE_PROFILE_DATA = "dataservice/UpdateUser?";
    public final static String SEND_UPDATE_PROFILE_IMAGE = "UploadProfileImage.aspx";
    public final static String SEND_UPDATE_USER_DEVICE_ID = "dataservice/UpdateUserDeviceId?";

    /**
     * Non-final and relative, so they can be reassigned at runtime. GETLATESTSPOTS, the V3/V4
     * variants, ADDSPOT_4_IMAGES and GETSHAREDSPOTS have no trailing '?', so a query string needs
     * its own '?'.
     */
    public static String GET_ALL_SPOTS = "dataservice/GetAll?";
    public static String GETSPOTS = "dataservice/GetSpots?";
    public static String GETSPOT = "dataservice/GetSpot?"; 
    public static String GETSPOTS_COUNTER = "dataservice/GetSpotsCounter?";
    public static String GETSPOTS_COUNTER_V2 = "dataservice/GetSpotsCounterFilterV2?"; // V2
    public static String GETLATESTSPOTS = "dataservice/GetAllLaitest";
    public static String GETLATESTSPOTS_V3 = "dataservice/GetAllFilterLaitestV3";
    public static String GETLATESTSPOTS_V4 = "dataservice/GetAllFilterLaitestV4";
    public static String GET_FAVORITE_SPOTS = "dataservice/ListFavorites?";
    public static String ADDSPOT_4_IMAGES = "dataservice/AddSpot";
    /**
     * Ends in "deviceId=", so the device id string is appended directly after it.
     */
    public static String INFO = "app/Info?deviceId=";
    public static String GETSHAREDSPOTS = "dataservice/GetSharedSpots";
    public static String ADD_FAVOURITE = "dataservice/AddFavorite?";
    public static String UPDATESHAREDSPOTS = "dataservice/UpdateShares?";
    public static String REMOVE_SHARED_SPOT = "dataservice/DeleteShare?";
    
    /**
     * Everything from here on is an absolute URL built from SERVER_URL at class load, and is used
     * as is.
     */
    public static final String SIGN_UP = SERVER_URL + "dataservice/RegisterV2?";
	public static final String RESEND_PASSWORD = SERVER_URL + "dataservice/ForgotPass?";
	public static final String GET_NOTIFICATIONS = SERVER_URL + "DataService/GetLog?";
	public static final String GET_LATEST_SPOTS_V4_2 = SERVER_URL + "dataservice/GetAllFilterLaitestV4?"; 

	// My Spots
	public static final String GET_MY_ADDED_SPOTS = SERVER_URL + "Dataservice/GetMySpots?";
	public static final String GET_MY_BOOKMARKED_SPOTS = SERVER_URL + "Dataservice/GetMyBookmarkedSpots?";
	public static final String GET_MY_SPOTLISTS = SERVER_URL + "Dataservice/GetUserCats?";
	public static final String GET_MY_CREATED_SPOTLIST = SERVER_URL + "DataService/GetListSpots?";
	public static final String ADD_USER_SPOTLIST = SERVER_URL + "DataService/AddCat?";
	public static final String EDIT_USER_SPOTLIST = SERVER_URL + "DataService/EditCat?";
	public static final String DELETE_USER_SPOTLIST = SERVER_URL + "DataService/DelCat?";

	public static final String GET_CLOSEST_SPOTS = SERVER_URL + "DataService/GetSpotsCounterFilterV5?";
	public static final String SEARCH_FOR_SPOTS = SERVER_URL + "DataService/SearchSpotsV3?";
	public static final String SEARCH_FOR_USERS = SERVER_URL + "DataService/SearchUsers?";
	public static final String GET_SPOTLIGHT_LIST = SERVER_URL + "Spotlight/GetSpotlight?";
	
	public static final String ADDSPOT = SERVER_URL + "dataservice/AddSpotv2?";
	public static final String EDIT_SPOT = SERVER_URL + "dataservice/EditSpotV2?";
	public static final String UPLOAD_IMAGE = SERVER_URL + "upload.aspx";
	public static final String LIKE_SPOT  = SERVER_URL + "DataService/LikeSpot?";
	
    /**
     * Non-final like the relative paths above, but this one is already absolute.
     */
    public static String GETSPOT_V2 = SERVER_URL + "dataservice/GetSpotV2?";
    
    public static final String GET_COMMENTS = SERVER_URL + "dataservice/GetComments?";
    public static final String ADD_COMMENT = SERVER_URL + "dataservice/AddComment?";
    public static final String ADD_BOOKMARK_TO_LIST = SERVER_URL+ "dataservice/AddBookmarkToCat?";
	public static final String MOVE_BOOKMARK_TO_OTHER_LIST = SERVER_URL+ "dataservice/EditBookmarkToCat?";
	public static final String REMOVE_BOOKMARK_FROM_LIST = SERVER_URL + "dataservice/DeleteBookmarkToCat?";
	public static final String REPORT_SPOT = SERVER_URL + "dataservice/ReportSpot?";
	public static final String RATE_SPOT = SERVER_URL + "dataservice/AddRating?";
	public static final String SEARCH_FOR_PLACES = SERVER_URL + "dataservice/SearchPlaces?";
	public static final String GET_PLACE_DETAIL = SERVER_URL + "dataservice/GetPlacesDetail?";
	public static final String UPDATE_USER = SERVER_URL + "dataservice/UpdateUserV2?";
	public static final String GET_SIMILAR = SERVER_URL + "dataservice/GetSimilarSpots?";
    
	public static final String GET_USER_VIDEOS = SERVER_URL + "dataservice/GetVideo?";
	
	public static final String GET_USER_VIDEOS_DETAILS = SERVER_URL + "Vimeo/GetVideoData?";
	public static final String GET_SPOT_VIDEOS = SERVER_URL + "dataService/GetVideoBySpot?";
 
    /**
     * Used in the order longitudeString + lon + latitudeString + lat, e.g.
     * "sCurrent_longitude=11.9&sCurrent_latitude=57.7". latitudeString carries the '&', so it must
     * come second. These are the same keys that CacheImpl.storeCurrentMapLocation reads from its
     * params map.
     */
    public static String longitudeString = "sCurrent_longitude=";
    public static String latitudeString = "&sCurrent_latitude=";

    /**
     * An image id is appended at the end, e.g. id 42 gives "...ImageResize.ashx?w=85&h=85&id=42".
     * The thumbnail size is fixed at 85×85 by the query. GET_IMAGE likewise expects an image path
     * appended after "ImageBank/".
     */
    public static String thumbNailImageURL = Properties.SERVER_URL + "ImageResize.ashx?w=85&h=85&id=";
    public static String GET_IMAGE = Properties.SERVER_URL + "ImageBank/";

    /**
     * A lookup URL is ADDRESS1 + a comma-separated coordinate pair + ADDRESS2. STUB_ADDRESS is
     * that same concatenation with one fixed pair already filled in.
     */
    public static String ADDRESS1 = "http://maps.google.com/maps/geo?ll=";
    public static String ADDRESS2 = "&output=json&sensor=false&key=YOUR_GOOGLE_MAPS_KEY";
    public static String STUB_ADDRESS = "http://maps.google.com/maps/geo?ll=57.708531650825854,11.992138609184497&output=json&sensor=false&key=YOUR_GOOGLE_MAPS_KEY";

    /**
     * Message codes for a UI handler. They reuse the values 0–2, which also appear in THREAD_ID_*
     * and SPOTLIST_TYPE_*, so they only mean something on their own channel.
     */
    public static final int HANDLER_ADD_BITMAP_MY_SPOTS = 0;
    public static final int HANDLER_UPDATE_MY_SPOTS = 1;
	public static final int HANDLER_CLEAR_GRIDVIEW = 2;
    
	/**
	 * Selects which spot list a screen shows. CLOSEST is -1, so the range is -1 to 3, not 0 to 3.
	 */
	public static final int SPOTLIST_TYPE_CLOSEST = -1;
	public static final int SPOTLIST_TYPE_MY = 0;
	public static final int SPOTLIST_TYPE_LATEST = 1;
	public static final int SPOTLIST_TYPE_SHARED = 2;
	public static final int SPOTLIST_TYPE_SEARCH = 3;

    /**
     * Request codes that let a returned result be matched to the request that started it. Every
     * value in this and the next block is distinct. Each four-image group is consecutive, so image
     * slot n is the group base + (n − 1), e.g. CAMERA_IMAGE_3 = 1330 + 2 = 1332. The profile-image
     * codes 1344 and 1364 follow the cropped and library groups.
     */
    public static final int REQUEST_CODE_CAMERA = 4000;
    public static final int REQUEST_CODE_LIBRARY = 5000;
    public static final int REQUEST_CODE_CROPPED_CAMERA_IMAGE_1 = 1340;
    public static final int REQUEST_CODE_CROPPED_CAMERA_IMAGE_2 = 1341;
    public static final int REQUEST_CODE_CROPPED_CAMERA_IMAGE_3 = 1342;
    public static final int REQUEST_CODE_CROPPED_CAMERA_IMAGE_4 = 1343;
    public static final int REQUEST_CODE_CAMERA_PROFILE_IMAGE = 1344;
    public static final int REQUEST_CODE_CAMERA_IMAGE_1 = 1330;
    public static final int REQUEST_CODE_CAMERA_IMAGE_2 = 1331;
    public static final int REQUEST_CODE_CAMERA_IMAGE_3 = 1332;
    public static final int REQUEST_CODE_CAMERA_IMAGE_4 = 1333;
    public static final int REQUEST_CODE_CAMERA_PROFILE_IMAGE_LIBRARY = 1364;
    public static final int REQUEST_CODE_CAMERA_IMAGE_LIBRARY_1 = 1360;
    public static final int REQUEST_CODE_CAMERA_IMAGE_LIBRARY_2 = 1361;
    public static final int REQUEST_CODE_CAMERA_IMAGE_LIBRARY_3 = 1362;
    public static final int REQUEST_CODE_CAMERA_IMAGE_LIBRARY_4 = 1363;
    public static final int REQUEST_CODE_ADVANCED_CAMERA_IMAGE_1 = 1350;
    public static final int REQUEST_CODE_ADVANCED_CAMERA_IMAGE_2 = 1351;
    public static final int REQUEST_CODE_ADVANCED_CAMERA_IMAGE_3 = 1352;
    public static final int REQUEST_CODE_ADVANCED_CAMERA_IMAGE_4 = 1353;

    /**
     * Codes for non-camera requests. They also stay distinct from every code above, so one result
     * handler can switch over all of them.
     */
    public static final int REQUEST_CODE_FILTERING = 2000;
    public static final int REQUEST_CODE_GENERAL = 3000;
    public static final int REQUEST_CODE_ADD_SPOT = 8000;
	public static final int REQUEST_CODE_USER_SET_LOCATION = 7000;
	public static final int REQUEST_CODE_LIBRARY_CROP = 6000;
	public static final int REQUEST_CODE_FACEBOOK_LOGON = 32665;
	
}
