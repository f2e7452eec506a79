// Stand-in for the old OSS Android client's OSSFile (no registry serves that client): uploads a local
// file as one object with an HTTP PUT on a worker thread, sending its MD5 (Content-MD5) when the check
// is enabled so that the object store refuses a damaged upload, and calls back the SaveCallback.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

public class OSSFile extends OSSData {

	private File uploadFile;
	private String contentType;
	private boolean checkMd5;

	public OSSFile(String resourceUrl, String objectKey) {
		super(resourceUrl, objectKey);
	}

	public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
		File f = new File(filePath);
		if (!f.isFile()) {
			throw new FileNotFoundException(filePath);
		}
		this.uploadFile = f;
		this.contentType = contentType;
	}

	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	public TaskHandler uploadInBackground(final SaveCallback callback) {
		final TaskHandler task = new TaskHandler();
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] data = Files.readAllBytes(uploadFile.toPath());
					HttpURLConnection con = (HttpURLConnection) new URL(resourceUrl).openConnection();
					task.connection = con;
					con.setRequestMethod("PUT");
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", contentType);
					if (checkMd5) {
						con.setRequestProperty("Content-MD5",
								Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)));
					}
					OutputStream os = con.getOutputStream();
					os.write(data);
					os.close();
					int code = con.getResponseCode();
					if (task.cancelled) {
						throw new IOException("cancelled");
					}
					if (code / 100 != 2) {
						throw new IOException(code + " " + con.getResponseMessage());
					}
					callback.onProgress(objectKey, data.length, data.length);
					callback.onSuccess(objectKey);
				} catch (Exception e) {
					callback.onFailure(objectKey, new OSSException(task.cancelled ? "cancelled" : e.toString()));
				}
			}
		}).start();
		return task;
	}
}
