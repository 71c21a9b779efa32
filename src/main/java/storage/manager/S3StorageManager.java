package storage.manager;

import control.Control;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import storage.ISignResponseProcessor;
import storage.SignRequest;
import storage.SignResponse;

import uploader.BaseHttpConnection;

import utils.ArrayList;
import utils.Base64;
import utils.BaseCompressor;
import utils.S;

/**
 * Holds no mutable state besides three final fields set in the constructor. Concurrent operations
 * therefore share only the base URL, access key and user prefix.
 */
class S3StorageManager extends CloudStorageManager {
    private static final boolean DEBUG = true;

    /**
     * Begins with the path delimiter. It serves both as the URL path segment appended to the
     * server and as the resource prefix in every request string, so signed strings and URLs name
     * the same resource.
     */
    public static final String MOBILE_CONFIG_BUCKET_NAME = "/cl.ibllc";
    public static final String STORAGE_TYPE_AMAZON_S3 = "S3";

    private static final String ATTR_PREFIX = "prefix";
    private static final String ATTR_CONTENT_MD5 = "Content-Md5";
    private static final String ATTR_CONTENT_TYPE = "Content-Type";

    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final boolean USE_HTTPS = true;

    private static final String PATH_DELIMITER = "/";
    private static final String PERIOD = ".";

    private static final String PUT = "PUT";
    private static final String GET = "GET";
    private static final String DELETE = "DELETE";

    private static final String BINARY = "binary/octet-stream";

    /**
     * A negative response code counts as no answer and is retried, up to this many connections in
     * total. Any non-negative code, including an error status, ends the retry loop at once.
     */
    private static final int NUM_RETRIES = 3;
    /**
     * Size of each upload write and of the download read buffer. It sets how often
     * relativeProgress is called.
     */
    private static final int CHUNK_SIZE = 1024;

    /**
     * Placed as the fourth line of every request string sent for signing. The URL's Expires
     * parameter comes from the back-end's expirationTime, not from this value.
     */
    private static final int TEN_MINUTE_DELAY_SECONDS = 600;

    /**
     * 200 response code.
     */
    private static final int HTTP_OK = 200;

    /**
     * 204 response code.
     */
    private static final int HTTP_NO_CONTENT = 204;

    /**
     * 404 response code.
     */
    private static final int HTTP_NOT_FOUND = 404;

    /**
     * Sent as the AWSAccessKeyId query parameter of every pre-signed URL built in pathUrl.
     */
    private final String m_amazonAccessKey;
    /**
     * Prefix used before the period of every object key, and as the prefix filter when listing.
     */
    private final String m_obfuscatedUsername;
    /**
     * Scheme, server and MOBILE_CONFIG_BUCKET_NAME joined once. Paths and query strings are
     * appended to it in pathUrl.
     */
    private final String m_baseUrl;

    public S3StorageManager(String amazonServer, String amazonAccessKey, String username) {
        m_amazonAccessKey = amazonAccessKey;
        m_obfuscatedUsername = makeObfuscatedLogin(username);
        m_baseUrl = (amazonServer.toLowerCase().startsWith("http") ? "" : USE_HTTPS ? HTTPS + "://" : HTTP + "://")
                + amazonServer + MOBILE_CONFIG_BUCKET_NAME;
    }

    /**
     * Starts an upload by compressing and hashing the content and sending its signed-string
     * request to the back-end. It returns before any network transfer happens. Success or failure
     * is reported later through the handler from the worker task.
     */
    @Override
    public void uploadFile(String fileName, byte[] content, final UploadProgressHandler handler) {
        try {
            //prepare put file object for sign request
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_INITIAL);
            // Cancellation is checked before each costly step, so a cancel during compression
            // prevents the sign request from being sent at all.
            if (!handler.isCanceled()) {

                final PutDataHolder holder = preparePutDataHolder(fileName, content);

                if (!handler.isCanceled()) {
                    //send "sign" request to back-end
                    Control.instance().requestSign(wrap(new SignRequest(holder.requestString())), new ISignResponseProcessor() {

                        @Override
                        public void fail(String msg) {
                            handler.onFailure(msg);
                        }

                        @Override
                        public void onResponse(final ArrayList responseList) {
                            uploadFileAsync(responseList, holder, handler);
                        }
                    });
                    // Counted once the request is handed to Control, which may be before the
                    // callback fires.
                    handler.incrementProgress(BaseCancelableProgressHandler.RANGE_SIGN_REQUEST_SENT);
                }

            }
        } catch (Exception ex) {
            S.err(ex);
            handler.onFailure(ex.getMessage());
        }
    }

    /**
     * Moves the blocking HTTP work off the sign callback and onto the shared
     * CloudStorageTaskWorker queue.
     */
    private void uploadFileAsync(final ArrayList responseList, final PutDataHolder holder, final UploadProgressHandler handler) {
        CloudStorageTaskWorker.instance().addTask(new Runnable() {
            @Override
            public void run() {
                handlePutSignResponseReceived(responseList, holder, handler);
            }
        });
    }

    /**
     * Builds everything the PUT needs before signing. The content is compressed, the MD5 of the
     * compressed bytes is taken, and a request string is assembled that must agree with the
     * headers and path used later.
     */
    private PutDataHolder preparePutDataHolder(String filePath, byte[] content) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The stream is closed before toByteArray is read, so any trailing data the compressing
        // stream writes on close is part of the uploaded bytes and of the MD5.
        OutputStream gos = BaseCompressor.instance().mkCompressedStream(baos);
        gos.write(content);
        gos.flush();
        gos.close();

        PutDataHolder holder = new PutDataHolder();
        holder.filePath(PATH_DELIMITER + m_obfuscatedUsername + PERIOD + filePath);
        holder.contentToUpload(baos.toByteArray());
        // The digest covers the compressed bytes, because those are the bytes the PUT sends.
        holder.md5base64(new String(Base64.encode(md5(holder.contentToUpload()))));
        // The lines hold method, Content-MD5, Content-Type, the delay value, and the bucket plus
        // key. The MD5 and content type here are the same values sent as headers in
        // handlePutSignResponseReceived, and both places must change together.
        holder.requestString(PUT + "\n" + holder.md5base64() + "\n" + BINARY + "\n" + TEN_MINUTE_DELAY_SECONDS
                + "\n" + MOBILE_CONFIG_BUCKET_NAME + holder.filePath());
        return holder;
    }

    /**
     * Runs on the worker task. It validates the single sign response, then PUTs the compressed
     * bytes in CHUNK_SIZE pieces and reports byte progress. Only status 200 counts as success. On
     * cancel it returns quietly without calling onFailure, except when an exception occurs after
     * cancellation, which is only logged as a warning.
     */
    protected void handlePutSignResponseReceived(ArrayList responseList, PutDataHolder holder, UploadProgressHandler handler) {
        if (!handler.isCanceled()) {
            // A null result means onFailure has already been called, so returning is enough.
            SignResponse response = ensureSingleSuccessfulSignResponse(responseList, handler);
            if (response == null) {
                return;
            }

            BaseHttpConnection conn = null;
            OutputStream os = null;
            try {
                int totalBytes = holder.contentToUpload().length;

                // The signed path is the key alone, because m_baseUrl already ends with the bucket
                // path.
                String completeUrl = fileUrl(holder.filePath(), response.digest(), response.expirationTime());
                S.log("S3: Opening URL connection to upload "
                        + (logUrls() ? completeUrl : holder.filePath()), true);

                //request headers
                Hashtable requestProperties = new Hashtable<String, String>();
                // These headers must match the MD5 and type lines of the signed request string
                // from preparePutDataHolder.
                requestProperties.put(ATTR_CONTENT_MD5, holder.md5base64());
                requestProperties.put(ATTR_CONTENT_TYPE, BINARY);

                // The conn and os set inside the loop are closed by the finally block on every
                // early return.
                if (handler.isCanceled())return;
                handler.incrementProgress(BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_START);

                S.log("S3: Starting file upload", true);
                int code = -1;
                int attempts = 0;
                // Each attempt opens a fresh connection and resends the whole body from offset
                // zero.
                while (code < 0 && attempts < NUM_RETRIES) {
                    if (handler.isCanceled()) return;
                    conn = BaseHttpConnection.doUploadInstance(completeUrl, PUT, requestProperties);

                    os = conn.getOutputStream();
                    // Registering the close handler lets a cancel close this connection, which can
                    // end a blocked write with an exception. The catch block then sees isCanceled
                    // and only logs a warning. The handler is re-registered for each new
                    // connection.
                    handler.cancelListener(connectionCloseHandler(conn));

                    // Write the content in chunks
                    for (int i = 0; i < totalBytes; i = i + CHUNK_SIZE) {
                        if (handler.isCanceled()) return;

                        // For 2500 bytes, the writes are 1024, 1024 and 452 bytes, with progress
                        // reported at 1024, 2048 and 2500 of 2500.
                        int chunkLength = Math.min(CHUNK_SIZE, totalBytes - i);
                        os.write(holder.contentToUpload(), i, chunkLength);
                        handler.relativeProgress(i + chunkLength, totalBytes, BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_PROGRESS);
                    }
                    os.flush();

                    if (handler.isCanceled()) return;
                    // The response code is read after the whole body is flushed, which completes
                    // the request on this connection.
                    code = conn.getResponseCode();
                    // The stream and connection are closed and nulled after each attempt, so the
                    // finally block does not close them twice and the next attempt starts clean.
                    try {
                        os.close();
                    } catch (IOException e) {
                        // ignore
                    } finally {
                        os = null;
                    }
                    try {
                        conn.close();
                    } catch (IOException e) {
                        // ignore
                    } finally {
                        conn = null;
                    }
                    attempts++;
                }
                handler.incrementProgress(BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_PROGRESS);

                // This is reached also when every attempt gave a negative code, which is then
                // reported as the unexpected code.
                if (code != HTTP_OK) {
                    S.err("S3: Error: response code after upload = " + code);
                    handler.onFailure("Unexpected response code: " + code);
                    return;
                }

                if (handler.isCanceled()) return;
                handler.incrementProgress(BaseCancelableProgressHandler.RANGE_FINAL_PROCESSING);

                handler.onFileUploadCompleted();
            } catch (Exception ex) {
                // A cancel that closed the connection usually surfaces here as an IOException, so
                // the cancel check keeps it from being reported as a failure.
                if (handler.isCanceled()) {
                    S.warning("S3: file upload has been cancelled");
                } else {
                    S.err("S3: Error, can't upload: ", ex);
                    handler.onFailure(ex.getMessage());
                }
            } finally {
                // Cleanup for paths that leave the loop early by return or exception. Close errors
                // are dropped so they do not hide the real result.
                if (os != null) try {
                    os.close();
                } catch (IOException e) {
                }
                if (conn != null) try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns a cancel action tied to one connection. Closing it is how a cancel interrupts a
     * transfer that is blocked in I/O.
     */
    private Runnable connectionCloseHandler(final BaseHttpConnection conn) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    conn.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        };
    }

    /**
     * Starts a download in the same way as uploadFile. The bytes arrive later, through
     * onFileDownloadCompleted, already uncompressed.
     */
    @Override
    public void downloadFile(String fileName, final DownloadProgressHandler handler) {
        try {
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_INITIAL);
            if (!handler.isCanceled()) {
                final GetDataHolder holder = prepareGetDataHolder(fileName);

                if (!handler.isCanceled()) {
                    //send "sign" request to back-end
                    Control.instance().requestSign(wrap(new SignRequest(holder.requestString())), new ISignResponseProcessor() {

                        @Override
                        public void fail(String msg) {
                            handler.onFailure(msg);
                        }

                        @Override
                        public void onResponse(final ArrayList responseList) {
                            downloadFileAsync(responseList, holder, handler);
                        }
                    });
                    handler.incrementProgress(BaseCancelableProgressHandler.RANGE_SIGN_REQUEST_SENT);
                }

            }
        } catch (Exception ex) {
            S.err(ex);
            handler.onFailure(ex.getMessage());
        }
    }

    private void downloadFileAsync(final ArrayList responseList, final GetDataHolder holder, final DownloadProgressHandler handler) {
        CloudStorageTaskWorker.instance().addTask(new Runnable() {
            @Override
            public void run() {
                handleGetSignResponseReceived(responseList, holder, handler);
            }
        });
    }

    /**
     * The key matches the one built for upload, so a file uploaded under a name is downloaded
     * under the same name.
     */
    private GetDataHolder prepareGetDataHolder(String fileName) {
        GetDataHolder holder = new GetDataHolder();
        holder.filePath(PATH_DELIMITER + m_obfuscatedUsername + PERIOD + fileName);
        // The empty MD5 and content-type lines match a GET with no body. The Content-Type header
        // set to "" in handleGetSignResponseReceived keeps that line empty.
        holder.requestString(GET + "\n\n\n" + TEN_MINUTE_DELAY_SECONDS
                + "\n" + MOBILE_CONFIG_BUCKET_NAME + holder.m_filePath);
        return holder;
    }

    /**
     * Runs on the worker task. It fetches the object, reports 404 as onNotFound rather than a
     * failure, uncompresses the body, and hands the full byte array to the handler. Progress is
     * measured in raw bytes received from the network, against the Content-Length.
     */
    protected void handleGetSignResponseReceived(ArrayList responseList, GetDataHolder holder, DownloadProgressHandler handler) {
        if (handler.isCanceled()) return;
        SignResponse response = ensureSingleSuccessfulSignResponse(responseList, handler);
        if (response == null) {
            return;
        }

        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        BaseHttpConnection conn = null;
        try {
            String completeUrl = fileUrl(holder.filePath(), response.digest(), response.expirationTime());
            S.log("S3: Opening URL connection to download "
                    + (logUrls() ? completeUrl : holder.filePath()), true);

            //request headers
            Hashtable requestProperties = new Hashtable<String, String>();
            // An empty value is sent so the content type seen by the server agrees with the empty
            // content-type line of the signed string.
            requestProperties.put(ATTR_CONTENT_TYPE, "");

            int attempts = 0;
            int code = -1;
            while (code < 0 && attempts < NUM_RETRIES) {
                // Closes the connection of a previous attempt that gave a negative code before
                // opening the next one.
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (IOException e) {
                        // ignore
                    } finally {
                        conn = null;
                    }
                }

                if (handler.isCanceled()) {
                    return;
                }
                conn = BaseHttpConnection.doDownloadInstance(completeUrl, GET, requestProperties);
                code = conn.getResponseCode();
                ++attempts;
            }

            S.log("S3: Response code during downloading = " + code);

            if (handler.isCanceled()) return;
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_START);

            // A missing object is a distinct result, checked before the general non-200 failure.
            if (code == HTTP_NOT_FOUND) {
                handler.onNotFound();
                return;
            }

            if (code != HTTP_OK) {
                S.err("S3: Failed, response code was " + code);
                handler.onFailure("Unexpected response code: " + code);
                return;
            }

            // The counter sits under the uncompressing stream, so it counts the compressed bytes
            // actually received. That is the same unit as getContentLength.
            CountingInputStream cis = new CountingInputStream(conn.getInputStream());
            // Data read from inputStream is uncompressed, so outputStream collects the original
            // file bytes.
            inputStream = BaseCompressor.instance().mkUncompressedStream(cis);
            outputStream = new ByteArrayOutputStream();

            // The cancel action is registered only here, so a cancel during the retry loop is
            // noticed only at the isCanceled checks.
            handler.cancelListener(connectionCloseHandler(conn));

            byte[] buf = new byte[CHUNK_SIZE];
            int len, prevCnt = 0;
            // The total used for progress. If the server sends no length, the value comes from
            // BaseHttpConnection as it is.
            int length = conn.getContentLength();

            while ((len = inputStream.read(buf)) >= 0) {
                if (handler.isCanceled()) return;
                outputStream.write(buf, 0, len);
                // The uncompressor may return several reads from data it has already buffered.
                // Progress is reported only when the raw count has advanced, which avoids repeated
                // calls with the same number.
                if (prevCnt != cis.count()) {
                    handler.relativeProgress(cis.count(), length, BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_PROGRESS);
                    prevCnt = cis.count();
                }
            }

            if (handler.isCanceled()) return;
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_PROGRESS);
            S.log("S3: Download is complete", true);

            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // returns all the bytes.
            outputStream.close();

            if (handler.isCanceled()) return;
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_FINAL_PROCESSING);
            handler.onFileDownloadCompleted(outputStream.toByteArray());
        } catch (Exception ex) {
            if (handler.isCanceled()) {
                S.warning("S3: file download has been canceled");
            } else {
                S.err("S3: Error, could not download", ex);
                handler.onFailure(ex.getMessage());
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    //ignore
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    //ignore
                }
            }
            if (conn != null) try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Requests a signature for a GET on the bucket itself. The listing is later restricted to this
     * user's keys by the prefix query parameter.
     */
    @Override
    public void listFiles(final ListProgressHandler handler) {
        try {
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_INITIAL);

            // The resource line is only the bucket path, with no key. The prefix parameter is not
            // part of this string.
            final String requestString = GET + "\n\n\n" + TEN_MINUTE_DELAY_SECONDS
                    + "\n" + MOBILE_CONFIG_BUCKET_NAME;
            if (!handler.isCanceled()) {
                //send "sign" request to back-end
                Control.instance().requestSign(wrap(new SignRequest(requestString)), new ISignResponseProcessor() {

                    @Override
                    public void fail(String msg) {
                        handler.onFailure(msg);
                    }

                    @Override
                    public void onResponse(final ArrayList responseList) {
                        listFilesAsync(responseList, handler);
                    }
                });
                handler.incrementProgress(BaseCancelableProgressHandler.RANGE_SIGN_REQUEST_SENT);
            }
        } catch (Exception ex) {
            S.err(ex);
            handler.onFailure(ex.getMessage());
        }
    }

    private void listFilesAsync(final ArrayList responseList, final ListProgressHandler handler) {
        CloudStorageTaskWorker.instance().addTask(new Runnable() {
            @Override
            public void run() {
                handleListSignResponseReceived(responseList, handler);
            }
        });
    }

    protected void handleListSignResponseReceived(ArrayList responseList, final ListProgressHandler handler) {
        if (handler.isCanceled()) return;
        SignResponse response = ensureSingleSuccessfulSignResponse(responseList, handler);
        if (response == null) {
            return;
        }

        InputStream inputStream = null;
        BaseHttpConnection conn = null;
        try {
            // An empty path makes the URL m_baseUrl followed by the query. The signature, expiry
            // and key come first, then "prefix=" plus the user value.
            String completeUrl = pathUrl("", response.digest(), response.expirationTime(), ATTR_PREFIX + "=" + m_obfuscatedUsername);
            S.log("S3: Opening URL connection to "
                    + (logUrls() ? completeUrl : " list user files"), true);

            int code = -1;
            int attempts = 0;
            // Unlike download, this loop does not close earlier connections between attempts.
            while (code < 0 && attempts < NUM_RETRIES) {
                if (handler.isCanceled()) return;
                conn = BaseHttpConnection.doDownloadInstance(completeUrl, GET, null);
                code = conn.getResponseCode();
                ++attempts;
            }

            // The cancel action is tied to the last connection opened. That connection is the one
            // whose body is read below.
            handler.cancelListener(connectionCloseHandler(conn));

            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_START);
            S.log("S3: Response code during list = " + code, true);
            if (handler.isCanceled()) return;

            if (code != HTTP_OK) {
                S.err("S3: Failed, response code was " + code);
                handler.onFailure("Unexpected response code: " + code);
                return;
            }

            // Declared final so the anonymous stream below can report progress against it.
            final int length = conn.getContentLength();
            // Overrides the onProgress hook so every successful read, however it is triggered by
            // the parser, reports the bytes received so far.
            inputStream = new CountingInputStream(conn.getInputStream()) {
                @Override
                protected void onProgress() {
                    handler.relativeProgress(count(), length, BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_PROGRESS);
                }
            };

            if (handler.isCanceled()) return;
            ArrayList filePaths = BaseS3XMLParser.instance().parseBucketListFileNames(inputStream);

            //remove obfuscated user name prefix from file names
            for (int i = 0; i < filePaths.size(); i++) {
                String fileName = (String) filePaths.get(i);
                // Only names that start with the user value followed by PERIOD are
                // shortened. All other names are passed on as returned.
                if (fileName.startsWith(m_obfuscatedUsername + PERIOD)) {
                    // The substring drops the user value and the single-character PERIOD. For the
                    // user value "u1", "u1.cfg" becomes "cfg".
                    fileName = fileName.substring(m_obfuscatedUsername.length() + 1);
                    filePaths.setElementAt(fileName, i);
                }
            }

            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_PROGRESS);

            if (handler.isCanceled()) return;
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_FINAL_PROCESSING);

            handler.onFileListReceived(filePaths);
        } catch (Exception ex) {
            if (handler.isCanceled()) {
                S.warning("S3: file list has been cancelled");
            } else {
                S.err("S3: Error, could not list files", ex);
                handler.onFailure(ex.getMessage());
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    //ignore
                }
            }
            if (conn != null) try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void deleteFile(final String fileName, final DeleteProgressHandler handler) {
        try {
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_INITIAL);

            // Resource line is the bucket plus the same key form used for upload and download. The
            // MD5 and content-type lines are empty.
            final String requestString = DELETE + "\n\n\n" + TEN_MINUTE_DELAY_SECONDS
                    + "\n" + MOBILE_CONFIG_BUCKET_NAME + PATH_DELIMITER + m_obfuscatedUsername + PERIOD + fileName;
            if (!handler.isCanceled()) {
                //send "sign" request to back-end
                Control.instance().requestSign(wrap(new SignRequest(requestString)), new ISignResponseProcessor() {

                    @Override
                    public void fail(String msg) {
                        handler.onFailure(msg);
                    }

                    @Override
                    public void onResponse(final ArrayList responseList) {
                        deleteFileAsync(responseList, handler, fileName);
                    }
                });
                handler.incrementProgress(BaseCancelableProgressHandler.RANGE_SIGN_REQUEST_SENT);
            }
        } catch (Exception ex) {
            S.err(ex);
            handler.onFailure(ex.getMessage());
        }
    }

    private void deleteFileAsync(final ArrayList responseList, final DeleteProgressHandler handler, final String fileName) {
        CloudStorageTaskWorker.instance().addTask(new Runnable() {
            @Override
            public void run() {
                handleDeleteSignResponseReceived(responseList, handler, fileName);
            }
        });
    }

    /**
     * Runs on the worker task. It sends the DELETE with retries on negative codes and treats only
     * 204 as success.
     */
    private void handleDeleteSignResponseReceived(ArrayList responseList, DeleteProgressHandler handler, String fileName) {
        if (handler.isCanceled()) return;
        SignResponse response = ensureSingleSuccessfulSignResponse(responseList, handler);
        if (response == null) {
            return;
        }

        BaseHttpConnection conn = null;
        try {
            String filePath = PATH_DELIMITER + m_obfuscatedUsername + PERIOD + fileName;
            // The key is rebuilt here from fileName in the same form as the one signed in
            // deleteFile. The two must match for the signature to apply.
            String completeUrl = pathUrl(filePath, response.digest(), response.expirationTime(), null);
            S.log("S3: Opening URL connection to delete "
                    + (logUrls() ? completeUrl : "user file"), true);

            int code = -1;
            int attempts = 0;
            // Same retry pattern as download: an earlier connection is closed before each new
            // attempt.
            while (code < 0 && attempts < NUM_RETRIES) {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (IOException e) {
                        // ignore
                    } finally {
                        conn = null;
                    }
                }

                if (handler.isCanceled()) {
                    return;
                }
                conn = BaseHttpConnection.doDownloadInstance(completeUrl, DELETE, null);
                code = conn.getResponseCode();
                ++attempts;
            }

            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_START);
            S.log("S3: Response code during delete = " + code, true);

            if (handler.isCanceled()) return;
            // Only 204 No Content is accepted. A 200 or a 404 from the server is reported as a
            // failure.
            if (code != HTTP_NO_CONTENT) {
                S.err("S3: Failed, response code was " + code);
                handler.onFailure("Unexpected response code: " + code);
                return;
            }

            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_NETWORK_OPERATION_PROGRESS);

            if (handler.isCanceled()) return;
            handler.incrementProgress(BaseCancelableProgressHandler.RANGE_FINAL_PROCESSING);
            handler.onFileDeleted();
        } catch (Exception ex) {
            if (handler.isCanceled()) {
                S.warning("S3: delete file has been cancelled");
            } else {
                S.err("S3: Error, can not delete file", ex);
                handler.onFailure(ex.getMessage());
            }
        } finally {
            if (conn != null) try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Control.requestSign takes a list of requests, and each operation here sends exactly one.
     */
    private ArrayList wrap(SignRequest request) {
        ArrayList ret = new ArrayList(1);
        ret.add(request);
        return ret;
    }

    /**
     * Checks the callback result shared by all four operations. It returns the sole response, or
     * null after calling onFailure. It always advances progress to RANGE_RESPONSE_RECEIVED first,
     * even when it then fails.
     */
    private SignResponse ensureSingleSuccessfulSignResponse(ArrayList responseList, BaseCancelableProgressHandler handler) {
        SignResponse response = null;
        handler.incrementProgress(BaseCancelableProgressHandler.RANGE_RESPONSE_RECEIVED);
        // An empty list or a list with more than one entry is rejected, since each request sent
        // exactly one item.
        if (responseList.size() != 1) {
            handler.onFailure("Unexpected size of block responses: " + responseList.size());
        } else {
            response = (SignResponse) responseList.get(0);
            // A non-null error from the back-end means no usable signature, so the operation stops
            // here.
            if (S.isNotNull(response.error())) {
                handler.onFailure("Sign response error: " + response.error());
                response = null;
            }
        }
        return response;

    }

    /**
     * A file URL carries no extra query parameters.
     */
    private String fileUrl(String filePath, String signature, long expirationTime) {
        return pathUrl(filePath, signature, expirationTime, null);
    }

    /**
     * Builds a pre-signed URL as m_baseUrl + path +
     * "?Signature=<signature>&Expires=<expirationTime>&AWSAccessKeyId=<key>". The custom
     * parameters are appended with "&" when present. The signature is appended as it is, so it
     * must already be in the form the URL needs.
     */
    private String pathUrl(String path, String signature, long expirationTime, String customParams) {
        StringBuffer buffer = new StringBuffer(m_baseUrl).append(path);
        buffer.append("?Signature=").append(signature);
        buffer.append("&Expires=").append(expirationTime);
        buffer.append("&AWSAccessKeyId=").append(m_amazonAccessKey);
        // Null or empty custom parameters add nothing, which keeps file URLs from ending in a
        // stray "&".
        if (S.isNotNull(customParams)) {
            buffer.append("&").append(customParams);
        }
        return buffer.toString();
    }

    /**
     * Adds the compressed body and its Base64 MD5 to the key and request string, so one object
     * carries every value the PUT phase must keep consistent with what was signed.
     */
    private static class PutDataHolder extends GetDataHolder {
        private String m_md5base64;
        private byte[] m_contentToUpload;

        protected byte[] contentToUpload() {
            return m_contentToUpload;
        }

        protected String md5base64() {
            return m_md5base64;
        }

        protected void contentToUpload(byte[] contentToUpload) {
            m_contentToUpload = contentToUpload;
        }

        protected void md5base64(String md5base64) {
            m_md5base64 = md5base64;
        }
    }

    /**
     * Carries the object key and the signed request string from the sign-request phase to the
     * worker task.
     */
    private static class GetDataHolder {
        private String m_filePath;
        private String m_requestString;

        protected String filePath() {
            return m_filePath;
        }

        protected String requestString() {
            return m_requestString;
        }

        protected void filePath(String filePath) {
            m_filePath = filePath;
        }

        protected void requestString(String requestString) {
            m_requestString = requestString;
        }
    }

    /**
     * Passes every call through to the wrapped stream while counting bytes returned by reads.
     * Subclasses can override onProgress to react after each read that returned data.
     */
    private static class CountingInputStream extends InputStream {
        private InputStream m_is;
        private int m_count;

        public CountingInputStream(InputStream is) {
            m_is = is;
        }

        /**
         * End of stream (-1) is neither counted nor reported.
         */
        @Override
        public int read() throws IOException {
            int val = m_is.read();
            if (val >= 0) {
                ++m_count;
                onProgress();
            }
            return val;
        }

        /**
         * Zero-byte and end-of-stream reads do not call onProgress, so each progress report
         * follows a real advance of the count.
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int val = m_is.read(buffer, offset, length);
            if (val > 0) {
                m_count += val;
                onProgress();
            }
            return val;
        }

        /**
         * Routed through the three-argument read so a bulk read is counted once and not twice.
         */
        @Override
        public int read(byte[] buffer) throws IOException {
            return read(buffer, 0, buffer.length);
        }

        @Override
        public void close() throws IOException {
            m_is.close();
        }

        @Override
        public int available() throws IOException {
            return m_is.available();
        }

        @Override
        public boolean markSupported() {
            return m_is.markSupported();
        }

        @Override
        public synchronized void reset() throws IOException {
            m_is.reset();
        }

        @Override
        public synchronized void mark(int readlimit) {
            m_is.mark(readlimit);
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return m_is.skip(byteCount);
        }

        public int count() {
            return m_count;
        }

        /**
         * Empty by default. The listing overrides it to report progress, while download polls
         * count() instead.
         */
        protected void onProgress() {
        }
    }
}
