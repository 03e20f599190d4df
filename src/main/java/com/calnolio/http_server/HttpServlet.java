package com.calnolio.http_server;

import com.calnolio.http.HttpStatus;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Abstracts a HTTP servlet. Default values are sending error responses with status code 405 for undefined HTTP methods.
 * @blocking
 */
public interface HttpServlet {

    /**
     * Called if a GET request is received.
     * @param req The client request.
     * @return A response to a request.
     */
    @NotNull
    default HttpResponse onGet(@NotNull HttpRequest req) throws IOException {
        // Each handler defaults to 405, so a servlet only overrides the methods it actually
        // supports.
        return deny();
    }

    /**
     * Called if a HEAD request is received.
     * @param req The client request.
     * @return A response to a request.
     */
    @NotNull
    default HttpResponse onHead(@NotNull HttpRequest req) throws IOException {
        return deny();
    }

    /**
     * Called if a PUT request is received.
     * @param req The client request.
     * @return A response to a request.
     */
    @NotNull
    default HttpResponse onPut(@NotNull HttpRequest req) throws IOException {
        return deny();
    }

    /**
     * Called if a POST request is received.
     * @param req The client request.
     * @return A response to a request.
     */
    @NotNull
    default HttpResponse onPost(@NotNull HttpRequest req) throws IOException {
        return deny();
    }

    /**
     * Called if a DELETE request is received.
     * @param req The client request.
     * @return A response to a request.
     */
    @NotNull
    default HttpResponse onDelete(@NotNull HttpRequest req) throws IOException {
        return deny();
    }

    /**
     * Called if a OPTIONS request is received.
     * @param req The client request.
     * @return A response to a request.
     */
    @NotNull
    default HttpResponse onOptions(@NotNull HttpRequest req) throws IOException {
        return deny();
    }

    @NotNull
    static HttpResponse deny() {
        // Returns a new response on every call, so callers may safely add headers to it.
        return HttpResponse.of(HttpStatus.METHOD_NOT_ALLOWED);
    }
}
