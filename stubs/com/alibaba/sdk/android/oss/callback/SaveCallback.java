// Stand-in for the old OSS Android client's SaveCallback (no registry serves that client): where an
// upload reports.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);

	void onSuccess(String objectKey);
}
