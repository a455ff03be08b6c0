/*
 * Single-method contract that turns a Request into a Response and may fail with service, client or
 * I/O exceptions.
 */
package app.request;

import errors.ClientException;
import errors.ServiceException;
import http.Request;
import http.Response;

import java.io.IOException;

public interface RequestInterceptor {
    Response intercept(Request request) throws ServiceException, ClientException, IOException;
}
