/*
 * Keeps downloaded spots, similar-spot lists, spotlists, comments and visited map locations in
 * memory. Each Spot object is kept once, in a map keyed by gId. The per-DATATYPE lists and the
 * similar-spot lists store only ids and look them up in that map on every read, so replacing a
 * spot there changes what every list returns. A single shared instance exists because the
 * constructor is private.
 */
package com.brinodex.cache;

import static com.brinodex.logger.LogUtils.LOGD;

import com.brinodex.mylists.Spotlist;
import com.brinodex.server.DATATYPE;
import com.brinodex.spot.Spot;
import com.brinodex.spot.comments.Comment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CacheImpl implements Cache {

	private static CacheImpl cacheInstance;
	/**
	 * Created when the class loads; the private constructor makes this the only instance.
	 */
	public static CacheImpl INSTANCE = (CacheImpl.cacheInstance == null) ? new CacheImpl()
			: CacheImpl.cacheInstance;

	/**
	 * Raw List values that actually hold spot ids (Strings), one list per DATATYPE. Insertion
	 * order is kept.
	 */
	private Map<DATATYPE, List> cachedSpots = new LinkedHashMap<DATATYPE, List>();
	private Map<String, List<String>> cachedSimilarSpots = new LinkedHashMap<String, List<String>>();
	private Map<Integer, Spotlist> cachedSpotlists = new LinkedHashMap<Integer, Spotlist>();
	private Map<String, List<Comment>> cachedComments = new LinkedHashMap<String, List<Comment>>();
	private List<CachedMapLocation> cachedMapLocation = new ArrayList<CachedMapLocation>();

	/**
	 * The one store of Spot objects, keyed by gId. Nothing in this class ever removes an entry.
	 */
	private Map<String, Spot> spots = new HashMap<String, Spot>();


	/**
	 * Pre-creates an empty id list for nine types, so getSpots, storeSpots and storeSpot(type, …)
	 * need no null check. A DATATYPE left out of this list gets null from the map and throws
	 * NullPointerException in those methods.
	 */
	private CacheImpl() {
		cachedSpots.put(DATATYPE.LATEST_SPOTS, new ArrayList<String>());
		cachedSpots.put(DATATYPE.CLOSEST_SPOTS, new ArrayList<String>());
		cachedSpots.put(DATATYPE.CLOSEST_MAP_SPOTS, new ArrayList<String>());
		cachedSpots.put(DATATYPE.MY_SPOTLISTS, new ArrayList<String>());
		cachedSpots.put(DATATYPE.MY_ADDED_SPOTS, new ArrayList<String>());
		cachedSpots.put(DATATYPE.MY_BOOKMARKED_SPOTS, new ArrayList<String>());
		cachedSpots.put(DATATYPE.MY_SPOTLISTS_LIST, new ArrayList<String>());
		cachedSpots.put(DATATYPE.SEARCH_SPOTS, new ArrayList<String>());
		cachedSpots.put(DATATYPE.SPOT, new ArrayList<String>());
	}

	@Override
	public List<Spot> getSpots(DATATYPE type) {
		List<String> values = cachedSpots.get(type);
		LOGD("CACHE", " get " + values.size()
				+ " spots from cache reference list: " + type.name());
		List<Spot> spots = new ArrayList<Spot>();
		// Builds a new list on each call, so callers can change it without touching the cached
		// ids.
		for (String spotId : values) {
			spots.add(this.spots.get(spotId));
		}
		return spots;
	}

	@Override
	public void storeSpots(DATATYPE type, List<Spot> spotsToAdd) {
		// The type's id list is replaced wholesale, but spots are merged by gId. If the input has
		// the same gId twice, that id appears twice in the list, and the later object wins in the
		// map.
		cachedSpots.get(type).clear();
		for(Spot spot : spotsToAdd) {
			String spotId = spot.getgId();
			cachedSpots.get(type).add(spot.getgId());
			LOGD("CACHE", " Added " + spot.getName() + " to cache reference list: "
					+ type.name());
			// put returns the previous value, so a non-null result means an existing spot was
			// overwritten with the new object.
			Spot cachedSpot = spots.put(spotId, spot);
			if (cachedSpot == null) {
				LOGD("CACHE", " Added " + spot.getName() + " to cache");
			} else {
				LOGD("CACHE", " Spot " + cachedSpot.getName()
						+ " updated in cache");
			}
		}
		
		LOGD("CACHE", " Cache reference list: " + type.name() + " count: "
				+ cachedSpots.get(type).size());
		LOGD("CACHE", " Total spots in cache: " + spots.size());
	}

	@Override
	public List<Spot> getSimilarSpots(String spotId) {
		List<Spot> spotsFromCache = new ArrayList<Spot>();
		List<String> similarSpotsFromCache = cachedSimilarSpots.get(spotId);
		// A spot with nothing stored yields an empty list, never null.
		if (similarSpotsFromCache == null) {
			LOGD("CACHE", " no similar cached spots exists for spotId: "
					+ spotId);
		} else {
			LOGD("CACHE", 
			" get " + similarSpotsFromCache.size() + " spots from similar spots cache reference list");
			for (String similarSpotId : similarSpotsFromCache) {
				spotsFromCache.add(spots.get(similarSpotId));
			}
		}
		return spotsFromCache;
	}

	@Override
	public void storeSimilarSpots(String spotId, List<Spot> similarSpots) {
		List<String> similarSpotsFromCache = cachedSimilarSpots.get(spotId);
		// Reuses and clears an existing list, or creates one, so afterwards the list holds exactly
		// this call's ids.
		if (similarSpotsFromCache == null) {
			cachedSimilarSpots.put(spotId, new ArrayList<String>());
		} else {
			similarSpotsFromCache.clear();
		}
		for (Spot similarSpot : similarSpots) {
			String similarSpotId = similarSpot.getgId();
			cachedSimilarSpots.get(spotId).add(similarSpotId);
			LOGD("CACHE",
					" Added " + similarSpot.getName()
							+ " to similar spots cache reference list");
			Spot cachedSpot = spots.put(similarSpotId, similarSpot);
			if (cachedSpot == null) {
				LOGD("CACHE", " Added " + similarSpot.getName() + " to cache");
			} else {
				LOGD("CACHE", " Spot " + cachedSpot.getName()
						+ " updated in cache");
			}
		}
	}

	@Override
	public Spot getSpot(String spotId) {
		Spot cachedSpot = spots.get(spotId);
		if (cachedSpot != null) {
			LOGD("CACHE", " get " + cachedSpot.getName() + " from cache");
		} else {
			LOGD("CACHE", " could not find spot with id: " + spotId + " in cache");
		}
		return cachedSpot;
	}

	@Override
	public void storeSpot(Spot spot) {
		Spot cachedSpot = spots.get(spot.getgId());
		// Unlike storeSpots, an existing entry is kept and the new object discarded. A newer copy
		// of a cached spot therefore does not replace it here.
		if (cachedSpot == null) {
			spots.put(spot.getgId(), spot);
			LOGD("CACHE", " Added " + spot.getName() + " to cache");
		} else {
			LOGD("CACHE", " Spot " + cachedSpot.getName() + " already exists in cache");
		}
	}

	@Override
	public void storeSpot(DATATYPE type, Spot spot) {
		storeSpot(spot);
		// Prepends, so the newest id is first. There is no duplicate check: storing the same spot
		// twice lists it twice, and both entries resolve to whichever object is in the map.
		cachedSpots.get(type).add(0, spot.getgId());
		LOGD("CACHE", " Added " + spot.getName() + " to cache: " + type.name());
	}

	@Override
	public List<Spotlist> getSpotlists() {
		Collection<Spotlist> values = cachedSpotlists.values();
		LOGD("CACHE", " spotlists, cached lists: " + values.size());
		// A new list in LinkedHashMap order. A spotlist re-stored under an existing id keeps its
		// original position.
		return new ArrayList<Spotlist>(values);
	}
	
	@Override
	public Spotlist getSpotlist(int id) {
		// The int key is boxed; the result is null when no spotlist has that id.
		return cachedSpotlists.get(id);
	}

	@Override
	public void storeSpotlist(List<Spotlist> spotlists) {
		for(Spotlist spotlist : spotlists) {
			// Merges by id: matching ids are overwritten, and spotlists not in the argument stay
			// cached.
			cachedSpotlists.put(spotlist.getId(), spotlist);
			LOGD("CACHE", " Added spotlist: " + spotlist.getName() + " to cache");	
		}
	}

	@Override
	public void deleteSpotlist(Spotlist spotlist) {
		cachedSpotlists.remove(spotlist.getId());
	}

	@Override
	public List<Comment> getComments(String id) {
		List<Comment> comments = cachedComments.get(id);
		// The empty fallback is immutable. A stored list is returned as the cached object itself,
		// so changes the caller makes show up in the cache.
		comments = comments == null ? Collections.<Comment>emptyList() : comments;
		LOGD("CACHE", " get " + comments.size() + " cached comments from spot with id " + id);
		return comments;
	}

	@Override
	public void storeComments(String spotId, List<Comment> comments) {
		LOGD("CACHE", " Added " + comments.size() + " comments to cache with spotId " + spotId);
		// Keeps the caller's list reference, replacing any earlier list for this spot.
		cachedComments.put(spotId, comments);
	}

	@Override
	public void deleteComment(String id) {
		// Removes the whole comment list stored under this key, not a single comment.
		cachedComments.remove(id);
	}

	@Override
	public void storeCurrentMapLocation(Map<String, String> params) {
		// Appends on every call, with no limit and no duplicate check. An entry's values are null
		// if the map lacks either key.
		cachedMapLocation.add(new CachedMapLocation(params
				.get("sCurrent_longitude"), params.get("sCurrent_latitude")));
	}

	@Override
	public List<CachedMapLocation> getCachedMapLocations() {
		// Returns the internal list itself, so changes the caller makes alter the cache.
		return cachedMapLocation;
	}
}
