/*
 * Builds a video item from one YouTube Data API result object, reading the video id from
 * id.videoId and the rest from snippet, including the medium thumbnail and the publish time as
 * epoch milliseconds.
 */
package com.pribedor.placeapp.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeItem {

    private String id;
    private String channelId;
    private String title;
    private String description;
    /**
     * Holds the medium thumbnail's URL string, not a list of thumbnails.
     */
    private String thumbnails;
    private int thumnailsWidth;
    private int thumnailsHeight;
    private String channelTitle;
    /**
     * Milliseconds since the epoch; stays 0 when publishedAt cannot be parsed.
     */
    private long createdDate;

    /**
     * 'Z' is a literal here, not a zone, so the time zone is set to UTC below.
     * Milliseconds must be present.
     */
    private final static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        DATE_FORMATER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public YouTubeItem(JSONObject jsonObject) throws JSONException {

        // getJSONObject and getString throw JSONException on any missing key, aborting
        // construction; only the date parse failure is caught below.
        id           = jsonObject.getJSONObject("id").getString("videoId");

        JSONObject snippet = jsonObject.getJSONObject("snippet");

        // A publishedAt with no fraction of a second fails the pattern; the stack trace is printed
        // and construction continues with createdDate at 0.
        try {
            // getTime gives epoch milliseconds of the UTC wall time, so a .250 fraction adds 250
            // to the whole-second value.
            createdDate  = DATE_FORMATER.parse(snippet.getString("publishedAt")).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        channelId    = snippet.getString("channelId");
        title        = snippet.getString("title");
        channelTitle = snippet.getString("channelTitle");
        description  = snippet.getString("description");

        // Only the medium size is read; getInt throws JSONException if width or height is missing
        // or not a number.
        JSONObject images = snippet.getJSONObject("thumbnails").getJSONObject("medium");

        thumbnails       = images.getString("url");
        thumnailsWidth   = images.getInt("width");
        thumnailsHeight  = images.getInt("height");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public int getThumnailsWidth() {
        return thumnailsWidth;
    }

    public void setThumnailsWidth(int thumnailsWidth) {
        this.thumnailsWidth = thumnailsWidth;
    }

    public int getThumnailsHeight() {
        return thumnailsHeight;
    }

    public void setThumnailsHeight(int thumnailsHeight) {
        this.thumnailsHeight = thumnailsHeight;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
