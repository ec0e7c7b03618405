/*
 * Holds one spotlight as read from JSON by Gson, with each @SerializedName giving the JSON key for
 * its field, plus the spots it contains as SpotlightSpot entries. Values come only from
 * deserialization and are exposed through getters alone.
 */
package com.brinodex.discoverspotlights;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Spotlight implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("NumberOfSpots")
    private int spotsCount;
    @SerializedName("AppleItunesProductId")
    private String iosId;
    @SerializedName("List")
    private List<SpotlightSpot> spots;
    @SerializedName("SpotlightType")
    private int type;

    /**
     * Starts spots as an empty list so getSpots returns a list rather than null when the JSON has
     * no List key and Gson builds the object through this constructor.
     */
    public Spotlight() {
        spots = new ArrayList<SpotlightSpot>();
    }

    public List<SpotlightSpot> getSpots() {
        return spots;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Taken from NumberOfSpots as sent; nothing ties it to the size of the list returned by
     * getSpots.
     */
    public int getSpotsCount() {
        return spotsCount;
    }

    public String getIosId() {
        return iosId;
    }

    public int getType() {
        return type;
    }

    /**
     * One entry of the List array, declared as a non-static inner class, so each instance belongs
     * to an enclosing Spotlight.
     */
    public class SpotlightSpot {

        @SerializedName("Gid")
        private String gid;
        @SerializedName("fname")
        private String name;
        @SerializedName("Image")
        private String imageId;
        @SerializedName("Type")
        private int type;
        @SerializedName("Link")
        private String videoUrl;
        @SerializedName("Description")
        private String description;


        public String getGid() {
            return gid;
        }

        public String getName() {
            return name;
        }

        public String getImageId() {
            return imageId;
        }

        public int getType() {
            return type;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getDescription() {
            return description;
        }
    }
}
