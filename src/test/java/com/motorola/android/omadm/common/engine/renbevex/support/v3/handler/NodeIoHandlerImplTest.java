/*
 * Checks that NodeIoHandlerImpl serves a node value in fixed-size pieces while fetching it once
 * from its command handler. The handler under test reads through an inline CommandHandler that
 * counts its get calls and always returns the same character value.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import static org.junit.Assert.assertEquals;

import com.motorola.android.omadm.common.client.engine.CommandHandler;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ExecData;
import com.motorola.android.omadm.common.externalinterface.data.ValueType;
import com.motorola.android.omadm.common.externalinterface.dataservice.ExecResult;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NodeIoHandlerImplTest {

    private static final String URI = "./CDMA/3GPD/Profile1/NAI";
    private static final String VALUE = "user@sprintpcs.com";

    private int mGets;

    private final CommandHandler mCommandHandler = new CommandHandler() {
        public Data get(String uri) {
            mGets++;
            return new Data(uri, VALUE, ValueType.CHR);
        }

        public boolean replace(Data data) {
            return false;
        }

        public boolean add(Data data) {
            return false;
        }

        public boolean delete(String uri) {
            return false;
        }

        public ExecResult execute(ExecData data) {
            return null;
        }
    };

    @Test
    public void servesLongValueAcrossChunkedReads() throws Exception {
        NodeIoHandlerImpl handler = new NodeIoHandlerImpl(URI, mCommandHandler, null);
        // A null buffer asks only for the size, so the whole value length comes back.
        assertEquals(VALUE.length(), handler.read(0, null));

        StringBuilder served = new StringBuilder();
        byte[] chunk = new byte[8];
        // With an 8-byte buffer, the 18-character value takes reads at offsets 0, 8 and 16. Each
        // read returns the full length, and the last one fills only 2 bytes, which count trims to.
        for (int offset = 0; offset < VALUE.length(); offset += chunk.length) {
            assertEquals(VALUE.length(), handler.read(offset, chunk));
            int count = Math.min(chunk.length, VALUE.length() - offset);
            served.append(new String(chunk, 0, count, StandardCharsets.UTF_8));
        }

        assertEquals(VALUE, served.toString());
        // A single get across the size query and all three reads shows the handler reuses the
        // value it fetched first.
        assertEquals(1, mGets);
    }
}
