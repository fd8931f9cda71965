/*
 * Holds the data for one chat group entry. Every value is kept as text, including counts and
 * times. The constructor fills ten fields, while the snippet and its sender start empty and can
 * only be filled through their setters.
 */
package com.quareVel;

public class Group {

	/**
	 * The empty-string initialisers are overwritten by the constructor for the first ten fields. A
	 * null passed to the constructor is stored as-is, and the getter then returns it.
	 */
	private String groupID = "";
	private String groupName = "";
	private String groupType = "";
	/**
	 * memberCount and unreadMessages are text, so callers must parse them before any arithmetic or
	 * comparison.
	 */
	private String memberCount = "";
	private String unreadMessages = "";
	private String groupChatRoomID = "";
	private String sms = "";
	private String image = "";
	private String ownerID = "";
	/**
	 * latestChatTime is stored exactly as given, with no parsing or format check.
	 */
	private String latestChatTime = "";
	private String snippet = "";
	private String snippetSender = "";

	/**
	 * All ten parameters are Strings, so the compiler cannot catch arguments passed in the wrong
	 * order.
	 */
	public Group(String groupID, String groupName, String groupType,
			String memberCount, String unreadMessages, String groupChatRoomID,
			String sms, String image, String ownerID, String latestChatTime) {

		this.groupID = groupID;
		this.groupName = groupName;
		this.groupType = groupType;
		this.memberCount = memberCount;
		this.unreadMessages = unreadMessages;
		this.groupChatRoomID = groupChatRoomID;
		this.sms = sms;
		this.image = image;
		this.ownerID = ownerID;
		this.latestChatTime = latestChatTime;

		// These values are always empty right after construction, whatever the caller passes.
		snippet = "";
		snippetSender = "";
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getUnreadMessages() {
		return unreadMessages;
	}

	public void setUnreadMessages(String unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

	public String getGroupChatRoomID() {
		return groupChatRoomID;
	}

	public void setGroupChatRoomID(String groupChatRoomID) {
		this.groupChatRoomID = groupChatRoomID;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public void setLatestChatTime(String latestChatTime) {
		this.latestChatTime = latestChatTime;
	}

	public String getLatestChatTime() {
		return latestChatTime;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getSnippetSender() {
		return snippetSender;
	}

	public void setSnippetSender(String snippetSender) {
		this.snippetSender = snippetSender;
	}
}
