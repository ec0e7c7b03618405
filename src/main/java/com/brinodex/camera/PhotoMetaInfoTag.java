/*
 * Holds a has-image flag and a file name, fixed by the constructor and read back through getters.
 */
package com.brinodex.camera;

public class PhotoMetaInfoTag {

    private boolean image;
    private String fileName;

    public PhotoMetaInfoTag(boolean image, String fileName) {
        this.image = image;
        this.fileName = fileName;
    }

    public boolean hasImage() {
        return this.image;
    }

    /**
     * Returned as stored, so null if null was passed in.
     */
    public String getFileName() {
        return this.fileName;
    }
}
