/*
 * Forwards a VDM exec command on one fixed node URI to the CommandHandler and turns its result
 * into a status code. The URI comes from the constructor, not from the call, so one instance
 * serves one node.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.client.engine.CommandHandler;
import com.motorola.android.omadm.common.externalinterface.data.ExecData;
import com.motorola.android.omadm.common.externalinterface.data.ValueType;
import com.motorola.android.omadm.common.externalinterface.dataservice.ExecResult;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.NodeExecuteHandler;
import com.renbevex.vdm.VdmException;

/**
 * NodeExecuteHandler implementation
 */
public class NodeExecHandlerImpl implements NodeExecuteHandler {

    private static final String TAG = Utils.getShortClassName(NodeExecHandlerImpl.class);

    private String mUri = null;
    private CommandHandler mCommandHandler = null;

    /**
     * public interface of this component
     * 
     * @param uri uri of the node
     * @param commandHandler command handler
     */
    public NodeExecHandlerImpl(String uri, CommandHandler commandHandler) {
        mUri = uri;
        mCommandHandler = commandHandler;
    }

    @Override
    public int execute(byte[] value, String correlator) throws VdmException {
        int status = 0;

        LogExt.logEnterMethod(TAG, mUri, correlator);

        try {

            // A null correlator or value is replaced with an empty one, so ExecData never receives
            // nulls from here.
            if (correlator == null) {
                correlator = "";
            }

            if (value == null) {
                value = new byte[0];
            }

            // The bytes are decoded as a string with the platform default charset, while the value
            // type is always given as BIN.
            ExecResult result = mCommandHandler.execute(
                    new ExecData(mUri, new String(value), ValueType.BIN, correlator));

            // SUCCESS maps to 200 and FAILURE to 500; asynchronous execution leaves the status at
            // 0.
            switch (result) {
                case SUCCESS:
                    status = 200;
                    break;
                case FAILURE:
                    status = 500;
                    break;
                case EXEC_ASYNCHRONIZELY:
                    // nothing to do
                    break;
                // Any other result is raised as an exception rather than returned as a status.
                default:
                    VdmException exception = new VdmException("unsupported execution result "
                            + result);

                    LogExt.e(TAG, exception);
                    throw exception;
            }
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw new VdmException(e.getMessage());
        }

        return status;
    }
}
