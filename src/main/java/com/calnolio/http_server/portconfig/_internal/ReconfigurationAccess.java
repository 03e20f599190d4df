package com.calnolio.http_server.portconfig._internal;

import com.calnolio.http_server.ServerStartException;
import com.calnolio.http_server.portconfig.PortConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Central class for running reconfiguration actions, which should NOT be used by third party code. */
public final class ReconfigurationAccess {
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // static //////////////////////////////////////////////////////////////////////////////////////////
  private ReconfigurationAccess() { throw new UnsupportedOperationException(); }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // public //////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Runs the action for a failed bind of the given port configuration.
   *
   * @return The port or address to bind on the next attempt
   */
  public static <T> @Nullable T reconfigure(@NotNull AbstractReconfigurationAction<T> action, @NotNull PortConfig config, @NotNull Throwable e)
    throws ServerStartException {
    // The action either returns the value for the next attempt or throws ServerStartException to
    // end the retries. For an address, the caller binds every interface on null.
    return action.reconfigure(config, e);
  }
}
