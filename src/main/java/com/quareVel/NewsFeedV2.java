/*
 * Holds one news feed tile's strings, filled through setters; with no constructor, every field is
 * null until set.
 */
package com.quareVel;

/**
 * Holder for one news feed tile, mirroring the NEWSFEEDV2 columns. Banners are stored as tiles
 * of type "banner".
 */
public class NewsFeedV2 {

	private String title;
	private String image;
	private String url;
	private String type;
	private String post_date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPost_date(String post_date) {
		this.post_date = post_date;
	}
}
