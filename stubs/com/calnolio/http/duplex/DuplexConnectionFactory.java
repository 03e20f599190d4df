// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http.duplex;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Serves duplex connections: one HTTP request whose body and response body stream both ways.
 */
@FunctionalInterface
public interface DuplexConnectionFactory {
    /**
     * Serves one connection until it returns, on the request's thread.
     *
     * @param input the request body, as it arrives
     * @param output the response body; each write reaches the client at once
     */
    void connect(@NotNull RByteTunnel input, @NotNull WByteTunnel output) throws IOException;
}
