/*
 * Writes error pages for Jetty in one of three formats, picked from the mime type Jetty passes in.
 * generateAcceptableResponse maps that type to HTML, JSON or plain text. It writes the rendered
 * body into the response's own output buffer through a UTF-8 PrintWriter, then tells the channel
 * to send and complete the response. HTML comes from a classpath template with placeholders filled
 * in, and JSON is built with a format string around an escaped message.
 */
package com.calnolio.http_server._internal._jetty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import lombok.val;

import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.io.ByteBufferOutputStream;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.StringUtil;
import org.jetbrains.annotations.Nullable;

/**
 * ErrorHandler implementation that renders error pages as HTML, JSON or plain text.
 *
 */
public final class JettyErrorHandler extends ErrorHandler {
    
    @Override
    @SneakyThrows
    protected void generateAcceptableResponse(final @Nullable Request baseRequest, final @Nullable HttpServletRequest request, final @Nullable HttpServletResponse response, final int code, final @Nullable String message, final @Nullable String mimeType) {
        // The body goes straight into the response buffer and does not pass through the servlet
        // output stream.
        val output = baseRequest.getResponse().getHttpOutput().getBuffer();
        val out = new PrintWriter(new OutputStreamWriter(new ByteBufferOutputStream(output), StandardCharsets.UTF_8));
        
        val type = resolveMimeType(mimeType);
        response.setContentType(type.asString());
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        switch (type) {
            case TEXT_HTML -> out.write(renderErrorPage(code, message));
            case APPLICATION_JSON, TEXT_JSON -> out.write(jsonErrorBody(code, message));
            // For example, code 404 with message "Not Found" gives "Error 404: Not Found" followed
            // by a newline. A null message prints as null.
            case TEXT_PLAIN -> out.printf("Error %d: %s\n", code, message);
            default -> throw new IllegalStateException("Unknown error page mime type: " + type);
        }
        
        // The PrintWriter and OutputStreamWriter buffer their output internally, so this flush is
        // what moves the encoded bytes into the response buffer before the send.
        out.flush();
        baseRequest.getHttpChannel().sendResponseAndComplete();
    }
    
    /**
     * Only exact strings match, so a value such as "text/html;q=0.9" or a list of types falls
     * through to TEXT_PLAIN. A null value is treated as "text/plain".
     */
    private MimeTypes.Type resolveMimeType(final @Nullable String accept) {
        return switch (Objects.requireNonNullElse(accept, "text/plain")) {
            case "text/html", "text/*", "*/*" -> MimeTypes.Type.TEXT_HTML;
            case "application/json" -> MimeTypes.Type.APPLICATION_JSON;
            case "text/json" -> MimeTypes.Type.TEXT_JSON;
            default -> MimeTypes.Type.TEXT_PLAIN;
        };
    }
    
    @SneakyThrows
    private String renderErrorPage(final int code, final @Nullable String message) {
        // requireNonNull turns a missing template resource into an immediate NullPointerException
        // instead of a failure further on.
        try (val stream = getClass().getResourceAsStream("/com/calnolio/http_server/_internal/_jetty/errorPage.html"); val reader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8))) {
            
            try (val lines = reader.lines()) {
                // Lines are rejoined with "\n", so a trailing newline in the file is dropped.
                // replace swaps every occurrence of a placeholder, and the message is
                // XML-sanitized because it lands in HTML; a missing message leaves it empty.
                return lines.collect(Collectors.joining("\n"))
                            .replace("{code}", String.valueOf(code))
                            .replace("{message}", StringUtil.sanitizeXmlString(Objects.requireNonNullElse(message, "")));
            }
        } catch (IOException ex) {
            throw new IllegalStateException("snh: Failed to read errorPage.html", ex);
        }
    }
    
    private String jsonErrorBody(final int code, final @Nullable String message) {
        // For example, code 500 with message say "hi" gives {"errors":[{"status": 500, "detail":
        // "say \"hi\""}]}. A null message comes back from escapeJson as null and is formatted as
        // the text null inside the quotes.
        return String.format("{\"errors\":[{\"status\": %d, \"detail\": \"%s\"}]}", code, escapeJson(message));
    }
    
    // Escapes quotes, backslashes and control characters for use inside a JSON string literal.
    private static @Nullable String escapeJson(final @Nullable String text) {
        if (text == null) {
            return null;
        }
        val sb = new StringBuilder(text.length());
        for (final char ch : text.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                default -> {
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
                }
            }
        }
        return sb.toString();
    }
}
