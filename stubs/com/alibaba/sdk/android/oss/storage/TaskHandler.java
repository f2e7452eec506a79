// Stand-in for the old OSS Android client's TaskHandler (no registry serves that client): a running
// upload, which cancel() stops.
package com.alibaba.sdk.android.oss.storage;

import java.net.HttpURLConnection;

public class TaskHandler {

	volatile boolean cancelled;
	volatile HttpURLConnection connection;

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}
}
