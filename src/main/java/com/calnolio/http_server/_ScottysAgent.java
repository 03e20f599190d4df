/*
 * Tells the beam serialization framework how to handle CertificateStore and Address.
 * getManagedBeamIds lists the two ids this agent answers for. load splits a requested id into two
 * ints and builds the matching definition, or returns null for any other pair.
 */
package com.calnolio.http_server;

import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.http_server._internal.InternalCertificateStore;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

  @Override public long[] getManagedBeamIds() {
    return new long[] {
      /* 4418 */ 3345779528002L,
      /* 4423 */ 3345779528007L
    };
  }

  @Override public BeamableDef<?> load(long beamId) {
    int[] ids = ScottysAgent.splitBeamId(beamId);
    int ns1 = ids[0];
    int ns2 = ids[1];

    switch (ns1) {
      case 779:
        switch (ns2) {
          case 4418:
            // CertificateStore names InternalCertificateStore's beam id as its superclass, which
            // is the same type the agent in the _internal package registers.
            return
                ScottysAgent.register(CertificateStore.BEAM_INFO, "CertificateStore")
                .superClass(InternalCertificateStore.BEAM_INFO.beamId())
                .read(CertificateStore::new)
                .write((o, w) -> CertificateStore.$write((CertificateStore) o, w))
            ;
          case 4423:
            // Unlike CertificateStore, Address is registered with Types.STRING and extends
            // BeamableParticle.
            return
                ScottysAgent.register(Address.BEAM_INFO, Types.STRING, "Address")
                .superClass(BeamableParticle.BEAM_INFO.beamId())
                .read(Address::new)
                .write((o, w) -> Address.$write((Address) o, w))
            ;
        }
    }
    // Reached when ns1 is not 779, or when ns2 is neither 4418 nor 4423. The inner switch has no
    // default, so an unmatched ns2 leaves the outer case and ends here.
    return null;
  }
}
