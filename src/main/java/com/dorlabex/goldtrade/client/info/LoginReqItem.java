/*
 * Tracks one query sent after login, so that its state and the time of its last attempt can be
 * checked.
 */
package com.dorlabex.goldtrade.client.info;

/**
 * One of the queries sent after login: its op code, SocketService.NoDo or Done, and the time of
 * the last attempt in seconds.
 */
public class LoginReqItem {
	private int funId;
	/**
	 * A new item holds 0 until a status is set.
	 */
	private int status;
	private int time;

	public int getFunId() {
		return funId;
	}

	public void setFunId(int funId) {
		this.funId = funId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
