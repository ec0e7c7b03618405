package com.brinodex.cache;

import com.brinodex.server.DATATYPE;

import java.util.ArrayList;
import java.util.List;

public class CachedSpots {

	private final DATATYPE type; // Closest spots, my spots etc...
	private List<String> spots = new ArrayList<String>(); // reference list to store current cached spots for one datatype (closest spots etc)
	
	public CachedSpots(DATATYPE type) {
		super();
		this.type = type;
	}
}
