/*
 * Holds one list's id, name, spot count and image id; Gson fills the fields from the JSON keys
 * named in the annotations, and Serializable lets the object be written out as bytes.
 */
package com.brinodex.mylists;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Spotlist implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@SerializedName("Id")
	private int id;
	@SerializedName("ListName")
	private String name;
	@SerializedName("countSpots")
	private int nbrOfSpots;
	@SerializedName("ImageId")
	private String imageId;

	public Spotlist(int id, String name, int nbrOfSpots, String imageId) {
		this.id = id;
		this.name = name;
		this.nbrOfSpots = nbrOfSpots;
		this.imageId = imageId;
	}

	/**
	 * The id and the image id have no setters, so only the constructor or deserialization sets
	 * them.
	 */
	public int getId() {
		return this.id;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNbrOfSpots() {
		return this.nbrOfSpots;
	}
	public void setNbrOfSpots(int nbrOfSpots) {
		this.nbrOfSpots = nbrOfSpots;
	}

	public String getImageId() {
		return imageId;
	}
	
}
