// Stand-in for the old OSS Android client's OSSData (no registry serves that client): one object in
// the object store, and the URL it downloads from.
package com.alibaba.sdk.android.oss.storage;

public class OSSData {

	protected final String resourceUrl;
	protected final String objectKey;

	public OSSData(String resourceUrl, String objectKey) {
		this.resourceUrl = resourceUrl;
		this.objectKey = objectKey;
	}

	public String getResourceURL() {
		return resourceUrl;
	}
}
