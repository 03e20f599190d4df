package com.calnolio.http_server;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstracts away details about the currently served HTTP message.
 */
public interface HttpRequest {
   /**
    * HTTP request method.
    * @return Method.
    */
   @NotNull
   HttpMethod method();

   /**
    * HTTP request URI.
    * @return URI.
    */
   @NotNull
   String uri();

   /**
    * HTTP request PATH_INFO.
    * @return PATH_INFO.
    */
   @Nullable
   String pathInfo();

   /**
    * HTTP request query.
    * @return Query or {@code null}.
    */
   @Nullable
   String query();

   /**
    * HTTP request header.
    * @return Header.
    */
   @NotNull
   RHttpHeader header();

   /**
    * IP of remote.
    * @return Address.
    */
   @NotNull
   Address remoteAddress();

   /**
    * IP port of remote.
    * @return Port.
    */
   int remotePort();

   /**
    * Parses the query of the request as a WWW-form URL properties.
    * @return The properties.
    */
   @NotNull
   Properties urlProperties();

   /**
    * Length of the HTTP message content.
    * @return Length.
    * @see HttpRequest#content()
    */
   int contentLength();

   /**
    * Content type of the HTTP message content.
    *
    * @return Content-Type or {@code null}.
    * @see HttpRequest#content()
    */
   @Nullable
   String contentType();

   /**
    * The HTTP message content. To only pass the content on, use
    * {@link HttpResponse#messageContentHandler(HttpMessageContentHandler)} with
    * {@link HttpMessageContentHandler#of(RByteTunnel)} instead of reading it.
    *
    * @return The content.
    * @see RByteTunnel for API details.
    */
   @NotNull
   RByteTunnel content();

   /**
    * Parse a {@link String} as form-data (URL properties style) and return a {@link Properties} object.
    * <code>key1=value1&amp;key2=value2</code> becomes <code>{"key1"="value1", "key2"="value2"}</code>
    * @param formData The {@link String} to parse.
    * @return The form-data as {@link Properties} object.
    */
   @NotNull
   static Properties createUrlProperties(@Nullable final String formData) {
      final Properties props = new Properties();

      // Null or empty input yields an empty Properties object.
      if (formData != null && formData.length() > 0) {
         final String[] params = formData.split("&");

         for (final String param : params) {
            // Parts with more than one '=' such as "a=b=c", and parts with an empty key, are
            // dropped entirely.
            final String[] equalSplit = param.split("=");
            String key = null;
            String value = null;

            // Only one entry exists / deny entries like [=valname]
            if (equalSplit.length == 1 && equalSplit[0].length() > 0) {
               // A key without '=' maps to an empty string; "a=" also splits to one part, since
               // trailing empty strings are removed.
               key = URLDecoder.decode(equalSplit[0], StandardCharsets.UTF_8);
            } else if (equalSplit.length == 2 && equalSplit[0].length() > 0) {
               key = URLDecoder.decode(equalSplit[0], StandardCharsets.UTF_8);
               // split never returns null elements, so this always decodes; '+' decodes to a
               // space.
               value = equalSplit[1] == null ? null : URLDecoder.decode(equalSplit[1], StandardCharsets.UTF_8);
            }

            if (key != null) {
               // Properties rejects null values, so a missing value is stored as "". A repeated
               // key keeps the last value.
               props.put(key, value == null ? "" : value);
            }
         }
      }

      return props;
   }
}
