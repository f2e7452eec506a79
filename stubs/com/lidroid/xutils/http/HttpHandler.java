// Stand-in for xUtils 2's HttpHandler (no registry serves xUtils 2): one running request, its
// state, and its cancel.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private volatile State state = State.WAITING;
	private volatile HttpURLConnection connection;

	public State getState() {
		return state;
	}

	/** Sets the state unless the request was cancelled; false once cancelled. */
	public synchronized boolean setState(State newState) {
		if (state == State.CANCELLED) {
			return false;
		}
		state = newState;
		return true;
	}

	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
	}

	/** Stops the request; a cancelled request calls back neither onSuccess nor onFailure. */
	public void cancel() {
		synchronized (this) {
			if (state == State.SUCCESS || state == State.FAILURE) {
				return;
			}
			state = State.CANCELLED;
		}
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}
}
