/*
 * Runs one blocking HTTP exchange over HttpURLConnection when called, in one of two modes fixed by
 * the constructor used. With an HttpRequest, it sends once and reports either the status and body,
 * or -1 and the error message, through HttpCallback. With a RequestBuilder, it POSTs (gzipped if
 * asked), repeats while the failure is retryable, and hands the last Response to ResponseCallback.
 * Both modes share execute, which returns the status and body as two strings.
 */
package analytics.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import errors.DataException;
import errors.RetryableException;
import http.HttpCallback;
import http.HttpRequest;
import http.HttpResult;
import http.RequestBuilder;
import http.Response;
import http.ResponseCallback;

/**
 * Performs one HTTP call and hands the result to its callback: an HttpRequest (queued by
 * HttpManager) or a RequestBuilder POST (run inline by EventSender).
 */
class TrackingManager implements Callable<Void> {
    /**
     * Set only by the first constructor; whether it is null selects the mode in doWork.
     */
    private HttpRequest request;
    private HttpCallback callback;
    /**
     * Set only by the second constructor, together with responseCallback.
     */
    private RequestBuilder builder;
    private ResponseCallback responseCallback;

    TrackingManager(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    TrackingManager(RequestBuilder builder, ResponseCallback responseCallback) {
        this.builder = builder;
        this.responseCallback = responseCallback;
    }

    @Override
    public Void call() {
        // Lets an executor run the object; the Void result is always null.
        return doWork();
    }

    public Void doWork() {
        if (request != null) {
            HttpResult result;
            try {
                // A null payload means no body is sent; otherwise the text is sent as UTF-8.
                byte[] body = request.getPayload() == null ? null : request.getPayload().getBytes(StandardCharsets.UTF_8);
                // Method code 2 selects POST and any other code selects GET. A timeout of 0 keeps
                // the connection's default timeouts.
                String[] reply = execute(request.getUrl(), request.getMethod() == 2 ? "POST" : "GET", request.getHeaders(), body, 0);
                result = new HttpResult(Integer.parseInt(reply[0]), reply[1], request.getExtraData());
            } catch (IOException e) {
                // Network failures are reported as status -1 with the exception message, not
                // thrown.
                result = new HttpResult(-1, e.getMessage(), request.getExtraData());
            }
            if (callback != null) {
                callback.onComplete(result);
            }
        } else {
            Response response = null;
            // Allows the first try plus up to getRetryCount retries, with no pause between them.
            // For example, a count of 2 allows three POSTs.
            for (int attempt = 0; attempt <= builder.getRetryCount(); attempt++) {
                response = post();
                // A null error or a DataException stops at once; only a RetryableException tries
                // again. After the last try, that failing response is the one reported.
                if (!(response.getError() instanceof RetryableException)) {
                    break;
                }
            }
            if (responseCallback != null) {
                responseCallback.onResponse(response);
            }
        }
        return null;
    }

    private Response post() {
        try {
            // A null body is sent as an empty byte array.
            byte[] body = builder.getBody() == null ? new byte[0] : builder.getBody().getBytes(StandardCharsets.UTF_8);
            if (builder.isCompressed()) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(body);
                // Closing the GZIP stream writes its trailer, so the bytes are read only after
                // close.
                gzip.close();
                body = zipped.toByteArray();
            }
            String[] reply = execute(new URL(builder.getUrl()), "POST", builder.getHeaders(), body, builder.getTimeout());
            int status = Integer.parseInt(reply[0]);
            Exception error = null;
            // Server errors and 429 are worth repeating, so 503 retries. Any other status from 300
            // up, such as 404, fails as a data error without retry.
            if (status >= 500 || status == 429) {
                error = new RetryableException("HTTP " + status);
            } else if (status >= 300) {
                error = new DataException("HTTP " + status);
            }
            return new Response(status, reply[1], error);
        } catch (IOException e) {
            // I/O failures, such as a timeout or no connection, count as retryable. String.valueOf
            // turns a null message into the text null, so it never causes a second failure.
            return new Response(-1, null, new RetryableException(String.valueOf(e.getMessage())));
        }
    }

    private static String[] execute(URL url, String method, Map<String, String> headers, byte[] body, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            // Only a positive timeout is applied, and it is used for both connecting and reading.
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only a POST with a body writes output; a GET never sends one.
            if (body != null && "POST".equals(method)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // From status 400 up, the body comes from the error stream, which may be null; the
            // check below covers that case.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            // Status and body travel as strings; callers convert the status back with
            // Integer.parseInt.
            return new String[]{String.valueOf(status), bytes.toString("UTF-8")};
        } finally {
            // Runs even when sending or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
