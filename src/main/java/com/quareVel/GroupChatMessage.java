/*
 * Holds one message in a group chat. The three constructors differ only in whether tID and
 * chatType are supplied, and fields that are left out keep their defaults. The fields have package
 * access, and isDate and chatUserID have no accessors here, so outside code can reach them only
 * from this package.
 */
package com.quareVel;

public class GroupChatMessage {

	/**
	 * Every constructor assigns groupID and chatTime, so their "0" defaults never survive
	 * construction. Only tID (0) and chatType (1) can keep their initial values.
	 */
	String groupID = "0";
	String chatName = "";
	String chatTime = "0";
	String chatMessage = "";
	String chatID = "";
	String chatUserID = "";
	String chatUserPhoto = "";
	int tID = 0;
	int isSender = 0;
	int isSent = 0;
	int chatType = 1;
	boolean isDate = false;

	public GroupChatMessage(String groupID, String chatName, String chatTime,
			String chatMessage, int isSender, int isSent, boolean isDate,
			String chatID, int type, int tID, String chatUserID,
			String chatUserPhoto) {
		this.groupID = groupID;
		this.chatName = chatName;
		this.chatTime = chatTime;
		this.chatMessage = chatMessage;
		this.isSender = isSender;
		this.isSent = isSent;
		this.isDate = isDate;
		this.chatID = chatID;
		this.chatType = type;
		this.tID = tID;
		this.chatUserID = chatUserID;
		this.chatUserPhoto = chatUserPhoto;
	}

	/**
	 * tID is not a parameter, so it stays 0. For example, a message built here with type 2 has tID
	 * 0 and chatType 2.
	 */
	public GroupChatMessage(String groupID, String chatName, String chatTime,
			String chatMessage, int isSender, int isSent, boolean isDate,
			String chatID, int type, String chatUserID, String chatUserPhoto) {
		this.groupID = groupID;
		this.chatName = chatName;
		this.chatTime = chatTime;
		this.chatMessage = chatMessage;
		this.isSender = isSender;
		this.isSent = isSent;
		this.isDate = isDate;
		this.chatID = chatID;
		this.chatType = type;
		this.chatUserID = chatUserID;
		this.chatUserPhoto = chatUserPhoto;
	}

	/**
	 * Neither tID nor type is taken, so the message has tID 0 and chatType 1.
	 */
	public GroupChatMessage(String groupID, String chatName, String chatTime,
			String chatMessage, int isSender, int isSent, boolean isDate,
			String chatID, String chatUserID, String chatUserPhoto) {
		this.groupID = groupID;
		this.chatName = chatName;
		this.chatTime = chatTime;
		this.chatMessage = chatMessage;
		this.isSender = isSender;
		this.isSent = isSent;
		this.isDate = isDate;
		this.chatID = chatID;
		this.chatUserID = chatUserID;
		this.chatUserPhoto = chatUserPhoto;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}

	public int getIsSender() {
		return isSender;
	}

	public void setIsSender(int isSender) {
		this.isSender = isSender;
	}

	public int getIsSent() {
		return isSent;
	}

	public void setIsSent(int isSent) {
		this.isSent = isSent;
	}

	public String getChatID() {
		return chatID;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	/**
	 * The accessor names follow the field name tID, giving gettID and settID.
	 */
	public int gettID() {
		return tID;
	}

	public void settID(int tID) {
		this.tID = tID;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getChatUserPhoto() {
		return chatUserPhoto;
	}

	/**
	 * The parameter is stored only as the user photo and leaves chatMessage unchanged.
	 */
	public void setChatUserPhoto(String chatUserPhoto) {
		this.chatUserPhoto = chatUserPhoto;
	}
}
