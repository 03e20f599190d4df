package com.calnolio.http_server;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.http.WHttpHeader;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Contains logic for writing message content. This can either be the body of a request or response message.
 */
@FunctionalInterface
public interface HttpMessageContentHandler {
    /**
     * Writes the body bytes to the outgoing tunnel; IO errors propagate to the caller.
     */
    void writeContent(@NotNull WByteTunnel tunnel) throws IOException;

	/**
	 * Allows to add additional values to the HTTP header.
	 * @param header The header to fill.
	 */
	default void fillHttpHeader(@NotNull WHttpHeader header) {
	}    

	/**
	 * Creates a message content handler using the given tunnel.
	 * @param tunnel The tunnel to use.
	 * @return A new content handler.
	 */
	static HttpMessageContentHandler of(@NotNull RByteTunnel tunnel) {
	   // Streams everything left in the given tunnel as the body, so the handler consumes that
	   // tunnel and can only be used once.
	   return tunnel::transferRemaining;
	}
}
