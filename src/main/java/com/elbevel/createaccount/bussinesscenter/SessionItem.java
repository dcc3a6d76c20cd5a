/*
 * Describes one video call: the flags and the two user ids are fixed at construction, and only the
 * room is set afterwards.
 */
package com.elbevel.createaccount.bussinesscenter;

// one video call session: who talks to whom, in which room
public class SessionItem {
	private int flags;
	private int selfUserId;
	private int peerUserId;
	private int roomId;

	public SessionItem(int flags, int selfUserId, int peerUserId) {
		this.flags = flags;
		this.selfUserId = selfUserId;
		this.peerUserId = peerUserId;
	}

	/**
	 * roomId stays 0 until this is called, and VideoActivity enters whatever room it holds.
	 */
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getFlags() {
		return flags;
	}

	public int getSelfUserId() {
		return selfUserId;
	}

	public int getPeerUserId() {
		return peerUserId;
	}

	public int getRoomId() {
		return roomId;
	}
}
