/*
 * Exposes a calnolio HttpServlet to the servlet container as a javax HttpServlet. Each supported
 * HTTP method override wraps the container request in a JettyHttpRequest, calls the matching
 * handler on the wrapped servlet, and passes the returned HttpResponse to writeResponse.
 * writeResponse is static, so AuthenticationFilter can use it to send its failure responses the
 * same way.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.http_server.HttpResponse;
import com.calnolio.http_server._internal.InternalAccess;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.val;

/**
 * An adapter implementation of {@link javax.servlet.http.HttpServlet} backed
 * by a {@link com.calnolio.http_server.HttpServlet}.
 *
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
final class HttpServletAdapter extends HttpServlet {
    private final com.calnolio.http_server.HttpServlet servlet;
    
    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        writeResponse(resp, servlet.onGet(new JettyHttpRequest(req)));
    }
    
    @Override
    protected void doHead(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        // Overriding doHead means the servlet's onHead result is written as is, instead of the
        // javax default of running doGet and discarding the body.
        writeResponse(resp, servlet.onHead(new JettyHttpRequest(req)));
    }
    
    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        writeResponse(resp, servlet.onPost(new JettyHttpRequest(req)));
    }
    
    @Override
    protected void doPut(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        writeResponse(resp, servlet.onPut(new JettyHttpRequest(req)));
    }
    
    @Override
    protected void doDelete(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        writeResponse(resp, servlet.onDelete(new JettyHttpRequest(req)));
    }
    
    @Override
    protected void doOptions(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        writeResponse(resp, servlet.onOptions(new JettyHttpRequest(req)));
    }
    
    /**
     * The steps run in a fixed order: status first, then the content handler adds its own header
     * fields, then every header field is copied, and the body comes last. The headers have to be
     * complete before any content reaches the output stream. A null content handler means the
     * response has headers and no body.
     */
    static void writeResponse(final HttpServletResponse response, final HttpResponse httpResponse) throws IOException {
        response.setStatus(InternalAccess.getHttpStatus(httpResponse).code());
        val header = httpResponse.getHttpHeader();
        val writer = InternalAccess.getMessageContentHandler(httpResponse);
        if (writer != null) {
            writer.fillHttpHeader(header);
        }
        
        // addHeader is called once per value, so a key with two values produces two header lines
        // rather than one overwritten line.
        header.getAll()
              .forEach(x -> x.value().forEach(y -> response.addHeader(x.key(), y)));
        
        if (writer != null) {
            writer.writeContent(JdkIoBridge.asYdkWByteTunnel(response.getOutputStream(), true, "HttpResponse.output"));
        }
    }
}
