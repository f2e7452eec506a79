// Stand-in for the old OSS Android client's OSSService (no registry serves that client): names the
// object store's address, and hands out its buckets and objects. An object's URL is
// <address>/<bucket>/<key>; the object store here is the one in StandInServer.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.net.URI;
import java.net.URISyntaxException;

public class OSSService {

	private final URI host;

	/** host: the object store's address, such as http://127.0.0.1:8080/oss */
	public OSSService(String host) {
		this.host = URI.create(host);
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(objectUrl(bucket, objectKey), objectKey);
	}

	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(objectUrl(bucket, objectKey), objectKey);
	}

	private String objectUrl(OSSBucket bucket, String objectKey) {
		try {
			return new URI(host.getScheme(), host.getAuthority(),
					host.getPath() + "/" + bucket.getBucketName() + "/" + objectKey, null, null).toASCIIString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
