/*
 * Declares a storage contract for spots grouped by data type, similar spots keyed by a spot id,
 * single spots, spot lists, per-spot comments and map locations, each read through a getter paired
 * with a store call.
 */
package com.brinodex.cache;

import com.brinodex.mylists.Spotlist;
import com.brinodex.server.DATATYPE;
import com.brinodex.spot.Spot;
import com.brinodex.spot.comments.Comment;

import java.util.List;
import java.util.Map;

public interface Cache {
	List<Spot> getSpots(DATATYPE type);
	void storeSpots(DATATYPE type, List<Spot> spotsToAdd);
	
	List<Spot> getSimilarSpots(String spotId);
	void storeSimilarSpots(String spotId, List<Spot> similarSpots);
	
	Spot getSpot(String spotId);
	void storeSpot(Spot spot);
	/**
	 * The two storeSpot overloads differ only in whether a data type accompanies the spot.
	 */
	void storeSpot(DATATYPE type, Spot spot);
	
	List<Spotlist> getSpotlists();
	Spotlist getSpotlist(int id);
	void storeSpotlist(List<Spotlist> spotlists);
	void deleteSpotlist(Spotlist spotlist);
	
	List<Comment> getComments(String id);
	void storeComments(String spotId, List<Comment> comments);
	void deleteComment(String id);
	
	/**
	 * Location parameters go in as string key-value pairs but come back out as CachedMapLocation
	 * entries.
	 */
	void storeCurrentMapLocation(Map<String, String> params);
	List<CachedMapLocation> getCachedMapLocations();
}
