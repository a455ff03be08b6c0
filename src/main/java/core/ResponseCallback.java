/*
 * Callback that receives either the response body for a URL or a ResponseError.
 */
package core;

public interface ResponseCallback {
    void onResponse(String url, String response);
    void onFailure(String url, ResponseError error);
}
