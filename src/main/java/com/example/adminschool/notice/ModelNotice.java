/*
 * Immutable holder of one notice's fields as strings, set once by the constructor. The id is
 * stored but has no getter, so only date, subject, description and image URL reach the adapter.
 */
package com.example.adminschool.notice;

/**
 * One notice of the school's notice list.
 */
public class ModelNotice {
    private final String id;
    private final String date;
    private final String subject;
    private final String description;
    /**
     * Passed straight to Volley by the adapter, so it must already be an absolute URL.
     */
    private final String imageUrl;

    public ModelNotice(String id, String date, String subject, String description, String imageUrl) {
        this.id = id;
        this.date = date;
        this.subject = subject;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getDate() {
        return date;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
