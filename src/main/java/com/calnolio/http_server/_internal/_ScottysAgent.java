/*
 * Registers InternalCertificateStore with the beam serialization framework. getManagedBeamIds
 * lists one id. load splits an id into two ints and, only for 779 with 4420, returns a definition
 * that extends FacelessBeamableValue and declares keyStoreBytes and keyStorePassword with their
 * beam types. Any other id gives null.
 */
package com.calnolio.http_server._internal;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

  @Override public long[] getManagedBeamIds() {
    return new long[] {
      /* 4420 */ 3345779528004L
    };
  }

  @Override public BeamableDef<?> load(long beamId) {
    int[] ids = ScottysAgent.splitBeamId(beamId);
    int ns1 = ids[0];
    int ns2 = ids[1];

    switch (ns1) {
      case 779:
        switch (ns2) {
          case 4420:
            return
                ScottysAgent.register(InternalCertificateStore.BEAM_INFO, "InternalCertificateStore")
                .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                .field(0, "keyStoreBytes", IByteList.BEAM_INFO.type)
                .field(0, "keyStorePassword", Password.BEAM_INFO.type)
            ;
        }
    }
    return null;
  }
}
