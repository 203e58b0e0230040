/*
 * Checks that VdmTree.registerNodeIoHandler throws VdmException with INVALID_INPUT_PARAM when the
 * URI or the handler is null.
 */
package com.renbevex.vdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renbevex.android.RbException.VdmError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VdmTreeTest {

    /**
     * A handler that does nothing, so in the first call only the null URI can cause the rejection.
     */
    private final NodeIoHandler mHandler = new NodeIoHandler() {
        public int read(int offset, byte[] buffer) {
            return 0;
        }

        public void write(int offset, byte[] buffer, int bytesCount) {
        }
    };

    @Test
    public void registerRejectsNullUriOrHandler() {
        VdmTree tree = new VdmTree();
        assertInvalid(tree, null, mHandler);
        assertInvalid(tree, "./DevInfo/DevId", null);
    }

    private static void assertInvalid(VdmTree tree, String uri, NodeIoHandler handler) {
        try {
            tree.registerNodeIoHandler(uri, handler);
            // Reached only if the call returned without throwing.
            fail("accepted " + uri + ", " + handler);
        } catch (VdmException e) {
            // Any other error code also fails the test.
            assertEquals(VdmError.INVALID_INPUT_PARAM, e.getError());
        }
    }
}
