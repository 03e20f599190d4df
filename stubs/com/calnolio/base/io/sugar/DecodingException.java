// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.io.sugar;

/**
 * Thrown when encoded input is malformed.
 */
public final class DecodingException extends Exception {
    public DecodingException(Throwable cause) {
        super(cause);
    }
}
