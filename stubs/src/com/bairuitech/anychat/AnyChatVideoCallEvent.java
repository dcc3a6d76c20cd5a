/*
 * Stand-in for the AnyChat video SDK: the video call events
 * (1 request, 2 reply, 3 session start, 4 session end).
 */
package com.bairuitech.anychat;

public interface AnyChatVideoCallEvent {

	void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode,
			int dwFlags, int dwParam, String userStr);
}
