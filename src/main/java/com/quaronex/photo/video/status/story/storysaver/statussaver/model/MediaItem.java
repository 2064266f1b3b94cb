/*
 * Mutable holder for one media file's path, display name and selection flag. Path and name stay
 * null until their setters run, and the flag starts false.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.model;

/**
 * One media file of a grid or slider: its path, its name and whether it is selected. The adapters
 * set selected directly.
 */
public class MediaItem {
    String path;
    String name;
    /**
     * Reachable both directly and through isSelected and setSelected; both routes change this same
     * flag.
     */
    public boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
