/*
 * Checks that beam definitions write values and read them back equal. loadAgents loads every id
 * that the two agents manage before any test runs. roundTrip then takes the definition for an id
 * from the first agent, writes the value into a byte array and reads it back from those bytes.
 */
package com.calnolio.http_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.http_server._internal.InternalAccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BeamTest {
    private static final List<ScottysAgent> AGENTS = List.of(new _ScottysAgent(), new com.calnolio.http_server._internal._ScottysAgent());

    /** As the beam library does: every managed id of every agent is loaded. */
    @BeforeAll
    static void loadAgents() {
        for (ScottysAgent agent : AGENTS) {
            for (long id : agent.getManagedBeamIds()) {
                agent.load(id);
            }
        }
    }

    private static Object roundTrip(BeamId id, Object value) throws Exception {
        // Both tested ids are looked up only in the first agent, so that agent must manage them.
        final BeamableDef<?> definition = AGENTS.get(0).load(id.value());
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        definition.writeTo(value, written);
        return definition.readFrom(new ByteArrayInputStream(written.toByteArray()));
    }

    @Test
    void addressReadsBackEqual() throws Exception {
        final Address address = Address.of("example.org");

        assertEquals(address, roundTrip(Address.BEAM_INFO.beamId(), address));
    }

    @Test
    void certificateStoreReadsBackEqualAndOpens() throws Exception {
        final CertificateStore store = CertificateStore.createSelfSignedCertificate("localhost", Password.of("pw".toCharArray())).createCertificateStore();

        final CertificateStore read = (CertificateStore) roundTrip(CertificateStore.BEAM_INFO.beamId(), store);
        assertEquals(store, read);
        // Equality alone is not enough here: the store read back must also load as a key store
        // that holds the selfSigned alias.
        assertTrue(InternalAccess.loadKeyStore(read).containsAlias("selfSigned"));
    }

    @Test
    void unmanagedIdGivesNull() {
        // Each agent answers null for an id it does not manage, rather than throwing.
        assertNull(AGENTS.get(0).load(new BeamId(779, 4420).value()));
        assertNull(AGENTS.get(1).load(new BeamId(780, 4420).value()));
    }
}
