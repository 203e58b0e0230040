/*
 * Records each data-service operation the engine issues (get, replace, add, delete, execute) in
 * the TaskRecorder before running it, then updates the record with the outcome. Every method
 * follows the same order: build a command object, recordCommand, call the adapter, setResult,
 * updateCommand, return the adapter's result. A RuntimeException from any step is logged and
 * rethrown unchanged, so a failed operation can leave its command recorded but never updated.
 * Replace first turns a literal "null" value into an empty string and reads the current value so
 * its record holds both old and new data. Add falls back to replace when the key already exists.
 */
package com.motorola.android.omadm.sprint.client;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.DefaultCommandHandler;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.client.task.recorder.command.AddCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.DeleteCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.ExecCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.GetCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.ReplaceCommand;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ExecData;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataServiceAdapter;
import com.motorola.android.omadm.common.externalinterface.dataservice.ExecResult;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class CommandHandlerExt extends DefaultCommandHandler {
    private static final String TAG = Utils.getShortClassName(CommandHandlerExt.class);
    /**
     * The factory passes this same recorder to the task factory and dispatcher, so commands
     * recorded here sit alongside the tasks they run under.
     */
    private TaskRecorder mTaskRecorder;

    public CommandHandlerExt(Context context,
                             DataServiceAdapter dataAdapter,
                             TaskRecorder taskRecorder) {
        super(context, dataAdapter);

        ArgumentUtils.checkForNull(taskRecorder);
        mTaskRecorder = taskRecorder;
    }

    @Override
    public Data get(String key) {
        LogExt.logEnterMethod(TAG);
        LogExt.d(TAG, "key is " + key);

        try {
            GetCommand getCommand = new GetCommand(key);
            // The command is recorded before the adapter call, so a get that throws stays in the
            // recorder with no result set.
            mTaskRecorder.recordCommand(getCommand);

            Data data = mAdapter.get(key);

            // The result is stored as returned, including null for a key with no node, which add
            // relies on to detect a missing key.
            getCommand.setResult(data);
            mTaskRecorder.updateCommand(getCommand);

            return data;
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw e;
        }
    }

    @Override
    public boolean replace(Data data) {
        LogExt.logEnterMethod(TAG);

        // Normalizing happens before the old value is read and before recording, so the recorded
        // new data already carries "" instead of "null".
        data = handleNullData(data);

        try {
            // The current value is read first so the ReplaceCommand can hold both old and new
            // data; for a key with no node oldData is null.
            Data oldData = mAdapter.get(data.getKey());
            ReplaceCommand replaceCommand = new ReplaceCommand(oldData, data);
            mTaskRecorder.recordCommand(replaceCommand);

            boolean result = mAdapter.replace(data);

            replaceCommand.setResult(result);
            mTaskRecorder.updateCommand(replaceCommand);

            return result;
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw e;
        }
    }

    /**
     * Returns a new Data with the same key and type and an empty value when the value equals
     * "null" in any letter case ("NULL" and "Null" also match); otherwise returns the argument
     * itself. The argument must not be null, and a null value passes through unchanged because
     * equalsIgnoreCase(null) is false.
     */
    private Data handleNullData(Data data) {
        LogExt.logEnterMethod(TAG);

        if ("null".equalsIgnoreCase(data.getValue())) {
            Data oldData = data;
            data = new Data(data.getKey(), "", data.getType());
            LogExt.d(TAG, "data's value is null, convert from "
                          + oldData + " to " + data);
        }
        return data;
    }

    @Override
    public boolean add(Data data) {
        LogExt.logEnterMethod(TAG);

        try {
            // The AddCommand holds only the new data, even when the path below ends in a replace;
            // unlike replace, the value is not normalized.
            AddCommand addCommand = new AddCommand(data);
            mTaskRecorder.recordCommand(addCommand);

            boolean result;
            Data oldData = mAdapter.get(data.getKey());
            // Adding an existing key becomes a replace, so adding ./A when ./A already has a node
            // calls mAdapter.replace and records that result on the AddCommand.
            if (oldData != null) {
                LogExt.w(TAG, "engine wants to add a node which already exists in DataService, the uri is "
                              + data.getKey());
                result = mAdapter.replace(data);
                addCommand.setResult(result);
                mTaskRecorder.updateCommand(addCommand);
            } else {
                result = mAdapter.add(data);
                addCommand.setResult(result);
                mTaskRecorder.updateCommand(addCommand);
            }

            return result;
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw e;
        }
    }

    @Override
    public boolean delete(String key) {
        LogExt.logEnterMethod(TAG);
        try {
            // Recorded before deleting, so a delete that throws leaves the command recorded
            // without a result.
            DeleteCommand deleteCommand = new DeleteCommand(key);
            mTaskRecorder.recordCommand(deleteCommand);

            boolean result = mAdapter.delete(key);

            deleteCommand.setResult(result);
            mTaskRecorder.updateCommand(deleteCommand);

            return result;
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw e;
        }
    }

    @Override
    public ExecResult execute(ExecData execData) {
        LogExt.logEnterMethod(TAG);
        try {
            ExecCommand execCommand = new ExecCommand(execData);
            mTaskRecorder.recordCommand(execCommand);

            // The adapter runs the exec and its ExecResult is both stored on the command and
            // returned.
            ExecResult result = mAdapter.execute(execData);

            execCommand.setResult(result);
            mTaskRecorder.updateCommand(execCommand);

            return result;
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw e;
        }
    }
}
