/*
 * A spot is filled in one of three ways: by Gson from server JSON through the SerializedName keys,
 * from the params map of a saved spot, or from a Parcel. Type checks read the spotType string and
 * the semicolon-separated categories string. clone copies a spot and replaces the fields that can
 * be edited. writeToParcel and the Parcel constructor must read and write the same fields in the
 * same order.
 */
package com.brinodex.spot;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Spot implements Parcelable, Cloneable {

	@SerializedName("Gid")
	private String gId;
	@SerializedName("Name")
	private String name;
	@SerializedName("Description")
	private String description;
	@SerializedName("Address")
	private String address;
	@SerializedName("ShortAddress")
	private String shortAddress;
	@SerializedName("BustFactor")
	private String bustFactor;
	@SerializedName("BestTime")
	private String bestTime;
	@SerializedName("Latitude")
	private String latitude;
	@SerializedName("Longitude")
	private String longitude;
	@SerializedName("Rating")
	private String rating;
	@SerializedName("LikesCount")
	private int likesCount;
	@SerializedName("CommentsCount")
	private int commentsCount;
	/**
	 * Gson replaces this list when the key is present; the Parcel constructor fills it in place.
	 */
	@SerializedName("ImageIds")
	private List<String> imageIds = new ArrayList<String>();
	/**
	 * Holds values such as "street;diy", which hasCategory splits on semicolons.
	 */
	@SerializedName("Categories")
	private String categories = "";
	@SerializedName("Secret")
	private boolean secret;
	@SerializedName("Favorite")
	private boolean favorite;
	@SerializedName("SpotType")
	private String spotType = SpotType.SKATESPOT.toString();
	@SerializedName("Advert")
	private boolean advert;
	@SerializedName("UserId")
	private String userId;

	// for Gson, so that the field initialisers run
	private Spot() {
	}

	/**
	 * A spot built from the params of a saved spot (AddSpotActivity). The server
	 * answer carries no id, so the spot gets a local one for the cache.
	 */
	public Spot(Map<String, String> params) {
		// Each construction draws a new random id, so building twice from the same params gives
		// two distinct ids.
		gId = UUID.randomUUID().toString();
		name = params.get("name");
		description = params.get("description");
		address = params.get("address");
		// The short address is the full address here.
		shortAddress = params.get("address");
		bustFactor = params.get("bust");
		bestTime = params.get("bestTime");
		latitude = params.get("latitude");
		longitude = params.get("longitude");
		rating = params.get("raiting");
		// Keys are read in this order, and null or empty ones are skipped; with only imageGuid and
		// imageGuid3 set, the list holds those two ids in that order.
		for (String key : new String[] {"imageGuid", "imageGuid2", "imageGuid3", "imageGuid4"}) {
			String imageId = params.get(key);
			if (imageId != null && imageId.length() > 0) {
				imageIds.add(imageId);
			}
		}
		// Null when the key is absent; hasCategory handles null.
		categories = params.get("categories");
		// parseBoolean is true only for "true" in any case; a missing key gives false.
		secret = Boolean.parseBoolean(params.get("hidden"));
		userId = params.get("userId");
	}

	private Spot(Parcel in) {
		gId = in.readString();
		name = in.readString();
		description = in.readString();
		address = in.readString();
		shortAddress = in.readString();
		bustFactor = in.readString();
		bestTime = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		rating = in.readString();
		likesCount = in.readInt();
		commentsCount = in.readInt();
		// Fills the empty list made by the field initialiser.
		in.readStringList(imageIds);
		categories = in.readString();
		secret = in.readByte() != 0;
		favorite = in.readByte() != 0;
		spotType = in.readString();
		advert = in.readByte() != 0;
		userId = in.readString();
	}

	public String getgId() {
		return gId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getShortAddress() {
		return shortAddress;
	}

	public String getBustFactor() {
		return bustFactor;
	}

	public String getBestTime() {
		return bestTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getRating() {
		return rating;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	/**
	 * Returns the live list, so changes made through it alter this spot.
	 */
	public List<String> getImageIds() {
		return imageIds;
	}

	public String getCategories() {
		return categories;
	}

	public boolean isSecret() {
		return secret;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isSkateSpot() {
		// A null type counts as a skate spot, and the match ignores case.
		return spotType == null || SpotType.SKATESPOT.toString().equalsIgnoreCase(spotType);
	}

	public boolean isShop() {
		// A null type gives false, because equalsIgnoreCase(null) is false.
		return SpotType.SHOP.toString().equalsIgnoreCase(spotType);
	}

	public boolean isStreet() {
		return hasCategory("street");
	}

	public boolean isPark() {
		return hasCategory("skatepark");
	}

	public boolean isDIY() {
		return hasCategory("diy");
	}

	public boolean isAddvert() {
		return advert;
	}

	private boolean hasCategory(String category) {
		if (categories != null) {
			// Example: "Street; DIY" splits into "Street" and " DIY"; with trimming and
			// case-insensitive matching, isStreet and isDIY are true and isPark is false.
			for (String spotCategory : categories.split(";")) {
				if (spotCategory.trim().equalsIgnoreCase(category)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A copy of this spot with the fields EditSpotActivity changes.
	 */
	public Spot clone(String name, String categories, String secret, String bestTime, String type) {
		Spot spot;
		try {
			// The copy is shallow, so the imageIds list is shared with the original.
			spot = (Spot) super.clone();
		} catch (CloneNotSupportedException e) {
			// Spot implements Cloneable, so super.clone cannot throw; the catch only satisfies the
			// checked exception.
			throw new AssertionError(e);
		}
		spot.name = name;
		spot.categories = categories;
		// Only "true", ignoring case, makes the copy secret; null or any other text gives false.
		spot.secret = Boolean.parseBoolean(secret);
		spot.bestTime = bestTime;
		spot.spotType = type;
		return spot;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(address);
		dest.writeString(shortAddress);
		dest.writeString(bustFactor);
		dest.writeString(bestTime);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(rating);
		dest.writeInt(likesCount);
		dest.writeInt(commentsCount);
		// Written as a string list so that readStringList in the Parcel constructor can restore
		// it.
		dest.writeStringList(imageIds);
		dest.writeString(categories);
		dest.writeByte((byte) (secret ? 1 : 0));
		dest.writeByte((byte) (favorite ? 1 : 0));
		dest.writeString(spotType);
		dest.writeByte((byte) (advert ? 1 : 0));
		dest.writeString(userId);
	}

	/**
	 * Android uses this creator to rebuild spots from a Parcel, for example when one is passed
	 * between screens.
	 */
	public static final Parcelable.Creator<Spot> CREATOR = new Parcelable.Creator<Spot>() {
		@Override
		public Spot createFromParcel(Parcel in) {
			return new Spot(in);
		}

		@Override
		public Spot[] newArray(int size) {
			return new Spot[size];
		}
	};
}
