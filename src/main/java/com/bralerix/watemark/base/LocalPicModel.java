/*
 * An immutable record of one picture: its file name and its path. PicGridAdapter reads the path as
 * an absolute file path.
 */
package com.bralerix.watemark.base;

/**
 * A local picture: its file name and path.
 */
public class LocalPicModel {
    private final String picName;
    private final String path;

    public LocalPicModel(String picName, String path) {
        this.picName = picName;
        this.path = path;
    }

    public String getPicName() {
        return picName;
    }

    public String getPath() {
        return path;
    }
}
