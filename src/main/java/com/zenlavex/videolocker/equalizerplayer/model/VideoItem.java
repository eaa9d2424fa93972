/*
 * Holds one list row's display fields as strings already formatted for the screen, plus a row type
 * and a selection flag. Values come in through the full constructor or the setters. The
 * no-argument constructor leaves every string null, the type 0 and selected false.
 */
package com.zenlavex.videolocker.equalizerplayer.model;

/**
 * One row of the lists: a video (type 1), a folder (type 1, with its video count) or an ad or
 * header row (type 2). Equality is identity, so indexOf finds the very item a list holds.
 */
public class VideoItem {
    private String id;
    private String name;
    private String path;
    private String folderName;
    private String date;
    private String duration;
    private String resolution;
    private String size;
    /**
     * Kept as display text, not a number; only folder rows set it.
     */
    private String videoCount;
    /**
     * Stays 0 until setType is called, because neither constructor sets it.
     */
    private int type;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public VideoItem() {
    }

    /**
     * Sets the eight descriptive fields only; videoCount, type and selected keep their defaults.
     */
    public VideoItem(String id, String name, String path, String folderName, String date, String duration, String resolution, String size) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.folderName = folderName;
        this.date = date;
        this.duration = duration;
        this.resolution = resolution;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Can be null; PlayerActivity skips rows whose path is null when it builds its playlist.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
