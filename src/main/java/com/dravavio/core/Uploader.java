/*
 * Uploads a local work or archive to an OSS bucket in two stages, a zip data file and then a
 * preview image, and then reports both resource URLs to the server through MDOpi, relaying each
 * outcome to the listener given to the constructor. Each public method first runs a NetUtils
 * check, and only in its onSuccess does it check the login, resolve the local paths through
 * HandleUploader.handlerWorkPath into a two-slot array and start the zip upload in the background.
 * The image upload starts only from the zip's success callback, and the server notification only
 * from the image's success callback (or directly, in the archive methods, when the image file is
 * absent). Each stage has its own Timer, which after 60 seconds cancels the task and reports
 * BAD_NET, and the volatile flag bHasSendFailer then keeps that stage's own failure callback from
 * reporting again. The three methods differ in object keys, status codes and where the image path
 * comes from.
 */
package com.dravavio.core;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.dravavio.io.FileUtils;
import com.dravavio.io.HandleUploader;
import com.dravavio.log.DravavioTime;
import com.dravavio.log.Print;
import com.dravavio.log.StatusCode.NETSTATE;
import com.dravavio.sdk.MDOpi;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance sends every report to a single listener, and all of its uploads share the single
 * bHasSendFailer flag, which each stage resets to false when it starts.
 */
public class Uploader {

    /**
     * Receives every success, failure and no-network report from all three methods. It is set only
     * in the constructor. The NetUtils onFailer and noPermission paths test it for null, but every
     * other path calls it directly, so those paths need a non-null listener.
     */
    private HttpClientListenner httpLis = null;

    //超时后已上报失败，上传回调不再重复上报; 由timer线程写、上传回调线程读
    private volatile boolean bHasSendFailer = false;

    /**
     * Only stores the listener. No network or file work happens until one of the start methods is
     * called.
     */
    public Uploader(final HttpClientListenner _httpClientListenner) {

        httpLis = _httpClientListenner;
    }

    /**
     * Uploads a "work": the zip at parmas[0] goes to userid/appid/work/<time>.zip and the image at
     * parmas[1] goes to the same base name with the image's suffix, then notifyUpLoaderMyWork is
     * called. The method returns at once, and results arrive later on httpLis from callback and
     * timer threads.
     */
    public void startUploadWork(final OSSService _ossService,
                                final OSSBucket _dravavioBucket,
                                final String _parentFile,
                                final String _fileName,
                                final String _picName) {

        // The upload logic runs only inside this anonymous NetUtils subclass's onSuccess. Its
        // other two overrides turn a failed check into NO_NET and a missing permission into
        // NO_PERMISSION.
        new NetUtils() {

            @Override
            public void onSuccess() {

                // A value of -1 for either id is treated as "not logged in". Both ids are also
                // built into the object key below, so this check must come first.
                if (-1 == MDOpi.getUserid() || -1 == MDOpi.getAppid()) {

                    httpLis.onFailer(NETSTATE.NO_LOGIN, "用户未登录");
                    return;
                }

                // The two slots are filled by handlerWorkPath: slot 0 is read as the zip path,
                // which is uploaded first and deleted afterwards, and slot 1 as the image path.
                // The array is final so the nested callbacks can read it.
                final String[] parmas = new String[2];

                // A false result ends the call with WORKUPLOAD_ERROR before any timer or upload is
                // created.
                if (!HandleUploader.handlerWorkPath(_parentFile, _fileName, _picName, parmas, httpLis)) {

                    httpLis.onFailer(NETSTATE.WORKUPLOAD_ERROR, "本地数据异常");
                    return;
                }

                // Keeps the text between the first underscore and the last dot. For
                // "12_mywork.dat", indexOf("_") is 2 and lastIndexOf(".") is 9, so substring(3, 9)
                // gives "mywork". With no underscore the start becomes 0, and a name without a dot
                // makes substring throw StringIndexOutOfBoundsException.
                final String splitFileName = _fileName.substring(_fileName.indexOf("_") + 1, _fileName.lastIndexOf("."));
                // One timestamp string is shared by both object keys, so the zip and the image get
                // the same base name, T.zip and T.png for a time T.
                final String timeAsFileName = DravavioTime.getLongMMM() + "";
                // The suffix keeps its dot: "cover.png" gives ".png". A name without a dot gives
                // lastIndexOf -1, and substring(-1) throws.
                final String picSuffix = _picName.substring(_picName.lastIndexOf("."));
                // For userid 7 and appid 3 this is "7/3/work/", so the keys become
                // "7/3/work/T.zip" and "7/3/work/T.png".
                final String workFolder = MDOpi.getUserid() + "/" + MDOpi.getAppid() + "/work/";
                OSSFile ossFile = _ossService.getOssFile(_dravavioBucket, workFolder + timeAsFileName + ".zip");
                // The timer is created before the upload starts so that both upload callbacks can
                // cancel it. Each path out of this stage (success, failure, timeout or a missing
                // file) cancels it, which also ends its thread.
                final Timer timerOutFile = new Timer();
                // The flag is cleared before the stage starts, so only this stage's timeout can
                // suppress this stage's failure report.
                bHasSendFailer = false;
                try {

                    // This can throw FileNotFoundException, which is caught below and reported as
                    // "文件异常" without deleting anything. The second argument is passed to the SDK
                    // as is.
                    ossFile.setUploadFilePath(parmas[0], "file");
                    ossFile.enableUploadCheckMd5sum();
                    // uploadInBackground returns its TaskHandler at once, and the callbacks run
                    // later. The timeout is scheduled only after this call returns, so a fast
                    // upload can finish before it is scheduled.
                    final TaskHandler tFHandler = ossFile.uploadInBackground(new SaveCallback() {
                        @Override
                        public void onProgress(String objectKey, int byteCount, int totalSize) {

                        }

                        @Override
                        public void onFailure(String objectKey, OSSException ossException) {

                            if (timerOutFile != null) {

                                // Stops the pending timeout so that it cannot report a second,
                                // BAD_NET failure after this real failure.
                                timerOutFile.cancel();
                            }

                            // A timeout has already cancelled the task, deleted the zip and
                            // reported BAD_NET, so the callback stops here and neither deletes nor
                            // reports again.
                            if (bHasSendFailer) {

                                return;
                            }
                            // The zip at parmas[0] is removed after a reported failure, after
                            // success and after a timeout, so it never stays on disk after any of
                            // these three outcomes.
                            FileUtils.deleteFile(parmas[0]);
                            httpLis.onFailer(NETSTATE.WORKUPLOAD_ERROR, "数据文件上传失败:" + ossException.getMessage());
                        }

                        @Override
                        public void onSuccess(String objectKey) {

                            if (timerOutFile != null) {

                                // Cancelling here keeps the zip stage's timeout from firing while
                                // the image stage is running, since the image stage has its own
                                // timer.
                                timerOutFile.cancel();
                            }
                            FileUtils.deleteFile(parmas[0]);
                            Print.out("文件上传成功, 开始传图片..." + objectKey);
                            // The image key reuses workFolder and timeAsFileName, so it differs
                            // from the zip key only in its suffix.
                            OSSFile ossPic = _ossService.getOssFile(_dravavioBucket, workFolder + timeAsFileName + picSuffix);
                            // This second Timer is created inside the zip success callback and
                            // captured by the image callbacks and the image timeout. The flag is
                            // cleared again so the image stage starts clean.
                            final Timer timerOutPic = new Timer();
                            bHasSendFailer = false;
                            try {

                                // This can throw FileNotFoundException for parmas[1], which is
                                // handled below as "预览图文件异常".
                                ossPic.setUploadFilePath(parmas[1], "file");
                                ossPic.enableUploadCheckMd5sum();
                                final TaskHandler tPHandler = ossPic.uploadInBackground(new SaveCallback() {
                                    @Override
                                    public void onProgress(String objectKey, int byteCount, int totalSize) {

                                    }

                                    @Override
                                    public void onFailure(String objectKey, OSSException ossException) {

                                        if (timerOutPic != null) {

                                            timerOutPic.cancel();
                                        }

                                        if (bHasSendFailer) {

                                            return;
                                        }

                                        // An image failure deletes no file: the zip is already
                                        // gone and the image at parmas[1] is left in place.
                                        httpLis.onFailer(NETSTATE.WORKUPLOAD_ERROR, "预览图上传失败:" + ossException.getMessage());
                                    }

                                    @Override
                                    public void onSuccess(String objectKey) {

                                        if (timerOutPic != null) {

                                            timerOutPic.cancel();
                                        }

                                        // OSSData objects are fetched for both keys only to read
                                        // their resource URLs, so these keys must match exactly
                                        // the ones used for the two uploads.
                                        OSSData ossData = _ossService.getOssData(_dravavioBucket, workFolder + timeAsFileName + ".zip");
                                        String fileUrl = ossData.getResourceURL();
                                        ossData = _ossService.getOssData(_dravavioBucket, workFolder + timeAsFileName + picSuffix);
                                        String picUrl = ossData.getResourceURL();
                                        Print.out("fileUrl:" + fileUrl);
                                        Print.out("picUrl:" + picUrl);
                                        // The server's reply is mapped back onto this upload's
                                        // status codes: the rstType it passes is ignored, and its
                                        // text is appended to a fixed prefix.
                                        MDOpi.notifyUpLoaderMyWork(splitFileName, fileUrl, picUrl, new HttpClientListenner() {

                                            @Override
                                            public void onSuccess(NETSTATE rstType, String responseInf) {

                                                httpLis.onSuccess(NETSTATE.WORKUPLOAD_SUCCESS, "上传成功:" + responseInf);
                                            }

                                            @Override
                                            public void onFailer(NETSTATE rstType, String responseInf) {

                                                httpLis.onFailer(NETSTATE.WORKUPLOAD_ERROR, "上传失败:" + responseInf);
                                            }

                                            @Override
                                            public void noNet(NETSTATE rstType, String responseInf) {

                                                httpLis.noNet(NETSTATE.NO_NET, "没网了" + responseInf);
                                            }
                                        });
                                    }
                                });

                                //1分钟无响应上传失败
                                timerOutPic.schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        // Cancelling the timer from inside its only task ends the
                                        // timer thread once the timeout has run.
                                        timerOutPic.cancel();

                                        if (tPHandler != null) {

                                            // The flag is set before cancel() so that a failure
                                            // callback that the cancel leads to sees it and
                                            // returns without reporting.
                                            bHasSendFailer = true;
                                            tPHandler.cancel();
                                            // A timeout is reported as BAD_NET rather than
                                            // WORKUPLOAD_ERROR, so a listener can tell a slow
                                            // network from a failed upload.
                                            httpLis.onFailer(NETSTATE.BAD_NET, "网速太慢了，亲！");
                                        }
                                    }
                                }, 60 * 1000);
                            } catch (IllegalStateException e) {

                                // the upload has already ended and cancelled the timer before it was scheduled
                            } catch (FileNotFoundException e) {

                                // The image file could not be opened, so the timer's thread is
                                // ended here, because its timeout was never scheduled.
                                if (timerOutPic != null) {

                                    timerOutPic.cancel();
                                }
                                httpLis.onFailer(NETSTATE.WORKUPLOAD_ERROR, "预览图文件异常:" + e.getMessage());
                            }
                        }
                    });

                    //1分钟无响应上传失败
                    timerOutFile.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // The 60000 ms window counts from scheduling and covers the whole zip
                            // upload, because onProgress does nothing and never reschedules it.
                            timerOutFile.cancel();

                            if (tFHandler != null) {

                                bHasSendFailer = true;
                                tFHandler.cancel();
                                // Unlike the image timeout, the zip timeout also deletes the zip,
                                // which matches the failure callback that the flag has just
                                // silenced.
                                FileUtils.deleteFile(parmas[0]);
                                httpLis.onFailer(NETSTATE.BAD_NET, "网速太慢了，亲！");
                            }
                        }
                    }, 60 * 1000);
                } catch (IllegalStateException e) {

                    // the upload has already ended and cancelled the timer before it was scheduled
                } catch (FileNotFoundException e) {

                    // The zip file could not be opened, so no timeout was scheduled and the timer
                    // is ended here. parmas[0] is not deleted on this path.
                    if (timerOutFile != null) {

                        timerOutFile.cancel();
                    }
                    httpLis.onFailer(NETSTATE.WORKUPLOAD_ERROR, "文件异常:" + e.getMessage());
                }
            }

            @Override
            public void onFailer() {

                // Reports NO_NET only when a listener is set.
                if (httpLis != null && !httpLis.equals("")) {

                    httpLis.noNet(NETSTATE.NO_NET, "没网");
                }
            }

            @Override
            public void noPermission() {

                // A missing permission becomes NO_PERMISSION. Nothing is uploaded on this path.
                if (httpLis != null && !httpLis.equals("")) {

                    httpLis.onFailer(NETSTATE.NO_PERMISSION, "没有获取应用权限!");
                }
            }
        }.start(MDOpi.getContext());
    }


    /**
     * Uploads an archive under userid/appid/archive/<mode>/<time>/: the zip at parmas[0] is named
     * after the file, and the image keeps _picName as its key segment. When the image file is
     * missing after the zip succeeds, the server is notified with a fixed placeholder picture URL
     * instead. All outcomes use the ARCHIVEUPLOAD codes, except for login, network, permission and
     * timeout reports.
     */
    public void startUploadArchive(final OSSService _ossService,
                                   final OSSBucket _dravavioBucket,
                                   final String _parentFile,
                                   final String _fileName,
                                   final String _picName,
                                   final String _archiveMode) {

        new NetUtils() {

            @Override
            public void onSuccess() {

                // As in the work upload, both ids must be known before they can be built into the
                // object key.
                if (-1 == MDOpi.getUserid() || -1 == MDOpi.getAppid()) {

                    httpLis.onFailer(NETSTATE.NO_LOGIN, "用户未登录");
                    return;
                }

                // Slot 0 receives the zip path and slot 1 the image path. This method reads slot 1
                // both for the existence check and for the image upload.
                final String[] parmas = new String[2];

                // Fails with ARCHIVEUPLOAD_ERROR and starts nothing when the local paths cannot be
                // prepared.
                if (!HandleUploader.handlerWorkPath(_parentFile, _fileName, _picName, parmas, httpLis)) {

                    httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "本地数据异常");
                    return;
                }

                // Unlike the work upload, the whole name before the last dot is kept: "save01.dat"
                // gives "save01". A name without a dot throws StringIndexOutOfBoundsException.
                final String splitFileName = _fileName.substring(0, _fileName.lastIndexOf("."));
                // Here the timestamp is a folder level rather than the file name. For userid 7,
                // appid 3, mode "auto" and time T, the folder is "7/3/archive/auto/T/".
                final String workFolder = MDOpi.getUserid() + "/" + MDOpi.getAppid() + "/archive/" + _archiveMode + "/" + DravavioTime.getLongMMM() + "/";
                // With the example above the zip key is "7/3/archive/auto/T/save01.zip", and the
                // same string is rebuilt later to fetch its URL.
                OSSFile ossFile = _ossService.getOssFile(_dravavioBucket, workFolder + splitFileName + ".zip");
                final Timer timerOutFile = new Timer();
                bHasSendFailer = false;
                try {

                    // A FileNotFoundException here is reported as "文件异常" by the outer catch.
                    ossFile.setUploadFilePath(parmas[0], "file");
                    ossFile.enableUploadCheckMd5sum();
                    final TaskHandler tFHandler = ossFile.uploadInBackground(new SaveCallback() {
                        @Override
                        public void onProgress(String objectKey, int byteCount, int totalSize) {

                        }

                        @Override
                        public void onFailure(String objectKey, OSSException ossException) {

                            if (timerOutFile != null) {

                                // Ends the zip timer so that a real failure is reported once, not
                                // also as a timeout.
                                timerOutFile.cancel();
                            }

                            // When the timeout has already reported and deleted the zip, this late
                            // failure is dropped.
                            if (bHasSendFailer) {

                                return;
                            }
                            FileUtils.deleteFile(parmas[0]);
                            httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "数据文件上传失败:" + ossException.getMessage());
                        }

                        @Override
                        public void onSuccess(String objectKey) {

                            if (timerOutFile != null) {

                                timerOutFile.cancel();
                            }
                            // The zip is deleted as soon as it has been uploaded, before the image
                            // stage is decided.
                            FileUtils.deleteFile(parmas[0]);
                            Print.out("文件上传成功, 开始传图片..." + objectKey);

                            // A missing image does not fail the archive. The check is made only
                            // after the zip has been uploaded.
                            File picFile = new File(parmas[1]);
                            if (!picFile.exists()) {

                                // Only the zip URL is real on this path. The picture URL sent to
                                // the server is the fixed placeholder on the next lines.
                                OSSData ossData = _ossService.getOssData(_dravavioBucket, workFolder + splitFileName + ".zip");
                                String fileUrl = ossData.getResourceURL();
                                Print.out("fileUrl:" + fileUrl);
                                String picUrl = "http://storage.example/icube_error.jpg";
                                // The server reply is relayed with the ARCHIVEUPLOAD codes, and
                                // the archive mode is passed along with the name and URLs.
                                MDOpi.notifyUpLoaderArchive(splitFileName, fileUrl, picUrl, _archiveMode, new HttpClientListenner() {

                                    @Override
                                    public void onSuccess(NETSTATE rstType, String responseInf) {

                                        httpLis.onSuccess(NETSTATE.ARCHIVEUPLOAD_SUCCESS, "上传成功:" + responseInf);
                                    }

                                    @Override
                                    public void onFailer(NETSTATE rstType, String responseInf) {

                                        httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "上传失败:" + responseInf);
                                    }

                                    @Override
                                    public void noNet(NETSTATE rstType, String responseInf) {

                                        httpLis.noNet(NETSTATE.NO_NET, "没网了" + responseInf);
                                    }
                                });
                                // Returning here skips the image stage, so no image timer is
                                // created on this path.
                                return;
                            }

                            // _picName is used as the last key segment as is: "cover.png" gives
                            // ".../T/cover.png".
                            OSSFile ossPic = _ossService.getOssFile(_dravavioBucket, workFolder + _picName);
                            final Timer timerOutPic = new Timer();
                            // Clears the flag that the zip stage may have left, so the image
                            // stage's failure callback reports normally unless its own timeout
                            // fires.
                            bHasSendFailer = false;
                            try {

                                // A missing image file throws FileNotFoundException, which is
                                // handled below as "预览图文件异常".
                                ossPic.setUploadFilePath(parmas[1], "file");
                                ossPic.enableUploadCheckMd5sum();
                                final TaskHandler tPHandler = ossPic.uploadInBackground(new SaveCallback() {
                                    @Override
                                    public void onProgress(String objectKey, int byteCount, int totalSize) {

                                    }

                                    @Override
                                    public void onFailure(String objectKey, OSSException ossException) {

                                        if (timerOutPic != null) {

                                            timerOutPic.cancel();
                                        }

                                        // After an image timeout this callback returns without
                                        // reporting, because BAD_NET has already been sent.
                                        if (bHasSendFailer) {

                                            return;
                                        }

                                        // An image failure keeps the image file and reports
                                        // ARCHIVEUPLOAD_ERROR.
                                        httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "预览图上传失败:" + ossException.getMessage());
                                    }

                                    @Override
                                    public void onSuccess(String objectKey) {

                                        if (timerOutPic != null) {

                                            timerOutPic.cancel();
                                        }

                                        // Both URLs are read from the keys built above: workFolder
                                        // plus splitFileName.zip, and workFolder plus _picName.
                                        OSSData ossData = _ossService.getOssData(_dravavioBucket, workFolder + splitFileName + ".zip");
                                        String fileUrl = ossData.getResourceURL();
                                        ossData = _ossService.getOssData(_dravavioBucket, workFolder + _picName);
                                        String picUrl = ossData.getResourceURL();
                                        Print.out("fileUrl:" + fileUrl);
                                        Print.out("picUrl:" + picUrl);
                                        // The final result depends on the server notification, not
                                        // just on the two uploads.
                                        MDOpi.notifyUpLoaderArchive(splitFileName, fileUrl, picUrl, _archiveMode, new HttpClientListenner() {

                                            @Override
                                            public void onSuccess(NETSTATE rstType, String responseInf) {

                                                httpLis.onSuccess(NETSTATE.ARCHIVEUPLOAD_SUCCESS, "上传成功:" + responseInf);
                                            }

                                            @Override
                                            public void onFailer(NETSTATE rstType, String responseInf) {

                                                httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "上传失败:" + responseInf);
                                            }

                                            @Override
                                            public void noNet(NETSTATE rstType, String responseInf) {

                                                httpLis.noNet(NETSTATE.NO_NET, "没网了" + responseInf);
                                            }
                                        });
                                    }
                                });

                                //1分钟无响应上传失败
                                timerOutPic.schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        // Ends the image timer thread after its one-shot timeout.
                                        timerOutPic.cancel();

                                        if (tPHandler != null) {

                                            // The flag is set before cancelling so the image
                                            // failure callback stays silent.
                                            bHasSendFailer = true;
                                            tPHandler.cancel();
                                            httpLis.onFailer(NETSTATE.BAD_NET, "网速太慢了，亲！");
                                        }
                                    }
                                }, 60 * 1000);
                            } catch (IllegalStateException e) {

                                // the upload has already ended and cancelled the timer before it was scheduled
                            } catch (FileNotFoundException e) {

                                // The image stage could not start, so its timer is ended without
                                // ever having been scheduled.
                                if (timerOutPic != null) {

                                    timerOutPic.cancel();
                                }
                                httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "预览图文件异常:" + e.getMessage());
                            }
                        }
                    });

                    //1分钟无响应上传失败
                    timerOutFile.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // Runs once, 60000 ms after scheduling, unless a zip callback
                            // cancelled the timer first.
                            timerOutFile.cancel();

                            if (tFHandler != null) {

                                bHasSendFailer = true;
                                tFHandler.cancel();
                                // The zip is deleted here because the silenced failure callback
                                // will skip its own delete.
                                FileUtils.deleteFile(parmas[0]);
                                httpLis.onFailer(NETSTATE.BAD_NET, "网速太慢了，亲！");
                            }
                        }
                    }, 60 * 1000);
                } catch (IllegalStateException e) {

                    // the upload has already ended and cancelled the timer before it was scheduled
                } catch (FileNotFoundException e) {

                    if (timerOutFile != null) {

                        timerOutFile.cancel();
                    }
                    // The zip could not be opened, so the zip stage ends here without deleting
                    // anything.
                    httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "文件异常:" + e.getMessage());
                }
            }

            @Override
            public void onFailer() {

                // Reports NO_NET only when a listener exists.
                if (httpLis != null && !httpLis.equals("")) {

                    httpLis.noNet(NETSTATE.NO_NET, "没网");
                }
            }

            @Override
            public void noPermission() {

                // A missing permission is reported as NO_PERMISSION, and nothing is uploaded.
                if (httpLis != null && !httpLis.equals("")) {

                    httpLis.onFailer(NETSTATE.NO_PERMISSION, "没有获取应用权限!");
                }
            }
        }.start(MDOpi.getContext());
    }


    /**
     * Same as startUploadArchive, but the image is given as a full path. Only the part from its
     * last slash on is used for handlerWorkPath and the object key, while the file itself is read
     * from _picNamePath.
     */
    public void startUploadArchiveWithPicPath(final OSSService _ossService,
                                              final OSSBucket _dravavioBucket,
                                              final String _parentFile,
                                              final String _fileName,
                                              final String _picNamePath,
                                              final String _archiveMode) {

        new NetUtils() {

            @Override
            public void onSuccess() {

                // The login check comes before any path work, so a logged-out user gets only
                // NO_LOGIN.
                if (-1 == MDOpi.getUserid() || -1 == MDOpi.getAppid()) {

                    httpLis.onFailer(NETSTATE.NO_LOGIN, "用户未登录");
                    return;
                }

                // The slash is kept: "/sdcard/a/cover.png" gives "/cover.png". A path without a
                // slash gives lastIndexOf -1, and substring(-1) throws.
                final String _picName = _picNamePath.substring(_picNamePath.lastIndexOf("/"));

                // Slot 0 is used as the zip path. For the image, this method reads _picNamePath
                // rather than slot 1.
                final String[] parmas = new String[2];

                // Fails with ARCHIVEUPLOAD_ERROR and starts nothing when the local paths cannot be
                // prepared.
                if (!HandleUploader.handlerWorkPath(_parentFile, _fileName, _picName, parmas, httpLis)) {

                    httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "本地数据异常");
                    return;
                }

                // The whole name before the last dot is kept, as in startUploadArchive:
                // "save01.dat" gives "save01".
                final String splitFileName = _fileName.substring(0, _fileName.lastIndexOf("."));
                // The timestamp becomes a folder level, so each call gets its own
                // "userid/appid/archive/<mode>/<time>/" prefix.
                final String workFolder = MDOpi.getUserid() + "/" + MDOpi.getAppid() + "/archive/" + _archiveMode + "/" + DravavioTime.getLongMMM() + "/";
                OSSFile ossFile = _ossService.getOssFile(_dravavioBucket, workFolder + splitFileName + ".zip");
                final Timer timerOutFile = new Timer();
                bHasSendFailer = false;
                try {

                    ossFile.setUploadFilePath(parmas[0], "file");
                    ossFile.enableUploadCheckMd5sum();
                    // The handler is final so the zip timeout below can cancel this task.
                    final TaskHandler tFHandler = ossFile.uploadInBackground(new SaveCallback() {
                        @Override
                        public void onProgress(String objectKey, int byteCount, int totalSize) {

                        }

                        @Override
                        public void onFailure(String objectKey, OSSException ossException) {

                            if (timerOutFile != null) {

                                timerOutFile.cancel();
                            }

                            // A zip failure that arrives after the timeout is dropped, since the
                            // timeout has already deleted the file and reported BAD_NET.
                            if (bHasSendFailer) {

                                return;
                            }
                            FileUtils.deleteFile(parmas[0]);
                            httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "数据文件上传失败:" + ossException.getMessage());
                        }

                        @Override
                        public void onSuccess(String objectKey) {

                            if (timerOutFile != null) {

                                timerOutFile.cancel();
                            }
                            // The local zip is removed once it has been uploaded.
                            FileUtils.deleteFile(parmas[0]);
                            Print.out("文件上传成功, 开始传图片..." + objectKey);

                            // The existence check uses the full path passed in, which is the same
                            // file the image upload reads below.
                            File picFile = new File(_picNamePath);
                            if (!picFile.exists()) {

                                // Without an image, only the zip URL is fetched, and the fixed
                                // placeholder stands in for the picture URL.
                                OSSData ossData = _ossService.getOssData(_dravavioBucket, workFolder + splitFileName + ".zip");
                                String fileUrl = ossData.getResourceURL();
                                Print.out("fileUrl:" + fileUrl);
                                String picUrl = "http://storage.example/icube_error.jpg";
                                MDOpi.notifyUpLoaderArchive(splitFileName, fileUrl, picUrl, _archiveMode, new HttpClientListenner() {

                                    @Override
                                    public void onSuccess(NETSTATE rstType, String responseInf) {

                                        httpLis.onSuccess(NETSTATE.ARCHIVEUPLOAD_SUCCESS, "上传成功:" + responseInf);
                                    }

                                    @Override
                                    public void onFailer(NETSTATE rstType, String responseInf) {

                                        httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "上传失败:" + responseInf);
                                    }

                                    @Override
                                    public void noNet(NETSTATE rstType, String responseInf) {

                                        httpLis.noNet(NETSTATE.NO_NET, "没网了" + responseInf);
                                    }
                                });
                                // Returns without creating the image timer, so this path finishes
                                // with the notification alone.
                                return;
                            }

                            // The key is workFolder followed by the slash-prefixed _picName worked
                            // out above.
                            OSSFile ossPic = _ossService.getOssFile(_dravavioBucket, workFolder + _picName);
                            final Timer timerOutPic = new Timer();
                            bHasSendFailer = false;
                            try {

                                // The image is read from _picNamePath directly, and a missing file
                                // goes to the "预览图文件异常" catch.
                                ossPic.setUploadFilePath(_picNamePath, "file");
                                ossPic.enableUploadCheckMd5sum();
                                final TaskHandler tPHandler = ossPic.uploadInBackground(new SaveCallback() {
                                    @Override
                                    public void onProgress(String objectKey, int byteCount, int totalSize) {

                                    }

                                    @Override
                                    public void onFailure(String objectKey, OSSException ossException) {

                                        if (timerOutPic != null) {

                                            timerOutPic.cancel();
                                        }

                                        // The silence flag set by the image timeout prevents a
                                        // second report.
                                        if (bHasSendFailer) {

                                            return;
                                        }

                                        // An image failure deletes nothing.
                                        httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "预览图上传失败:" + ossException.getMessage());
                                    }

                                    @Override
                                    public void onSuccess(String objectKey) {

                                        if (timerOutPic != null) {

                                            timerOutPic.cancel();
                                        }

                                        // The URLs come from the same key strings used for the two
                                        // uploads.
                                        OSSData ossData = _ossService.getOssData(_dravavioBucket, workFolder + splitFileName + ".zip");
                                        String fileUrl = ossData.getResourceURL();
                                        ossData = _ossService.getOssData(_dravavioBucket, workFolder + _picName);
                                        String picUrl = ossData.getResourceURL();
                                        Print.out("fileUrl:" + fileUrl);
                                        Print.out("picUrl:" + picUrl);
                                        // The archive mode and the base name are sent with both
                                        // URLs, and the server's reply decides the final report.
                                        MDOpi.notifyUpLoaderArchive(splitFileName, fileUrl, picUrl, _archiveMode, new HttpClientListenner() {

                                            @Override
                                            public void onSuccess(NETSTATE rstType, String responseInf) {

                                                httpLis.onSuccess(NETSTATE.ARCHIVEUPLOAD_SUCCESS, "上传成功:" + responseInf);
                                            }

                                            @Override
                                            public void onFailer(NETSTATE rstType, String responseInf) {

                                                httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "上传失败:" + responseInf);
                                            }

                                            @Override
                                            public void noNet(NETSTATE rstType, String responseInf) {

                                                httpLis.noNet(NETSTATE.NO_NET, "没网了" + responseInf);
                                            }
                                        });
                                    }
                                });

                                //1分钟无响应上传失败
                                timerOutPic.schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        // Ends the image timer thread after its single run.
                                        timerOutPic.cancel();

                                        if (tPHandler != null) {

                                            // Flag first, then cancel, so the image failure
                                            // callback returns early.
                                            bHasSendFailer = true;
                                            tPHandler.cancel();
                                            // The timeout is reported as BAD_NET with the same
                                            // text in all three methods.
                                            httpLis.onFailer(NETSTATE.BAD_NET, "网速太慢了，亲！");
                                        }
                                    }
                                }, 60 * 1000);
                            } catch (IllegalStateException e) {

                                // the upload has already ended and cancelled the timer before it was scheduled
                            } catch (FileNotFoundException e) {

                                // The image stage never started, so its unscheduled timer is ended
                                // here.
                                if (timerOutPic != null) {

                                    timerOutPic.cancel();
                                }
                                httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "预览图文件异常:" + e.getMessage());
                            }
                        }
                    });

                    //1分钟无响应上传失败
                    timerOutFile.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // Fires once after 60000 ms unless a zip callback cancelled the timer
                            // first.
                            timerOutFile.cancel();

                            if (tFHandler != null) {

                                bHasSendFailer = true;
                                tFHandler.cancel();
                                // The timeout deletes the zip itself, because the flag makes the
                                // failure callback skip its delete.
                                FileUtils.deleteFile(parmas[0]);
                                httpLis.onFailer(NETSTATE.BAD_NET, "网速太慢了，亲！");
                            }
                        }
                    }, 60 * 1000);
                } catch (IllegalStateException e) {

                    // the upload has already ended and cancelled the timer before it was scheduled
                } catch (FileNotFoundException e) {

                    // The zip could not be opened, so no timeout was scheduled and nothing is
                    // deleted.
                    if (timerOutFile != null) {

                        timerOutFile.cancel();
                    }
                    httpLis.onFailer(NETSTATE.ARCHIVEUPLOAD_ERROR, "文件异常:" + e.getMessage());
                }
            }

            @Override
            public void onFailer() {

                // Reports NO_NET only when a listener is set.
                if (httpLis != null && !httpLis.equals("")) {

                    httpLis.noNet(NETSTATE.NO_NET, "没网");
                }
            }

            @Override
            public void noPermission() {

                // A missing permission is reported as NO_PERMISSION, and nothing is uploaded.
                if (httpLis != null && !httpLis.equals("")) {

                    httpLis.onFailer(NETSTATE.NO_PERMISSION, "没有获取应用权限!");
                }
            }
        }.start(MDOpi.getContext());
    }
}
