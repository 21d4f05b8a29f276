package com.DraroZa.Model;

/** One row of the "news" or "timeline" lists, filled from the database by its properties. */
public class Model {
    private String caption;
    private String description;
    private String imageDownloadURL;

    public Model() {
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageDownloadURL() {
        return imageDownloadURL;
    }

    public void setImageDownloadURL(String imageDownloadURL) {
        this.imageDownloadURL = imageDownloadURL;
    }
}
