/*
 * Holds one group member's strings; there are no setters, so the values are fixed at construction.
 */
package com.quareVel;

/**
 * Holder for one group member. Status is "ONLINE", "OFFLINE" or "INVITED".
 */
public class ReturnedContact {

	private String name;
	private String number;
	private String status;
	private String id;
	private String photo;

	/**
	 * This form leaves id and photo null, so callers must handle a member without them.
	 */
	public ReturnedContact(String name, String number, String status) {
		this.name = name;
		this.number = number;
		this.status = status;
	}

	public ReturnedContact(String name, String number, String status,
			String id, String photo) {
		this.name = name;
		this.number = number;
		this.status = status;
		this.id = id;
		this.photo = photo;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getStatus() {
		return status;
	}

	public String getId() {
		return id;
	}

	public String getPhoto() {
		return photo;
	}
}
