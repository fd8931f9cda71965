/*
 * A plain mutable bean; with no constructor, each field stays null until its setter runs.
 */
package com.quareVel.view;

/**
 * Holder for one banner from the news feed reply: its name, image path and link.
 */
public class BannerAds {

	private String name;
	private String image;
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
