/*
 * Single-method callback that receives a RequestBuilder request's Response once the request
 * completes.
 */
package http;

/** Receives the Response of a RequestBuilder request. */
public interface ResponseCallback {
    void onResponse(Response response);
}
