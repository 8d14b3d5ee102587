package com.galbevio.ykt.entity;

/**
 * One row of the POI search list. The origin data is the line or station the row stands for.
 */
public class POIResult implements Sectionable {
    private final int imageResourceId;
    private final String title;
    private final String description;
    private final String sectionName;
    private final Object originData;

    public POIResult(int imageResourceId, String title, String description, String sectionName, Object originData) {
        this.imageResourceId = imageResourceId;
        this.title = title;
        this.description = description;
        this.sectionName = sectionName;
        this.originData = originData;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getSectionName() {
        return sectionName;
    }

    public Object getOriginData() {
        return originData;
    }
}
