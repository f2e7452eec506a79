// Stand-in for the old OSS Android client's OSSException (no registry serves that client): a failed
// object-store call.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(String msg) {
		super(msg);
	}
}
