package com.brinodex.mylists;

import com.brinodex.spot.Spot;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the spots of "My spots" and "Favorites" over to MySpotlistActivity in memory.
 */
public class MySpotlistIntentData {

	private static final Data DATA = new Data();

	public static Data getInstance() {
		return DATA;
	}

	public static class Data {
		private List<Spot> spotlist;

		public void setData(ArrayList<Spot> spotlist) {
			this.spotlist = spotlist;
		}

		public List<Spot> getSpotlist() {
			return spotlist;
		}
	}
}
