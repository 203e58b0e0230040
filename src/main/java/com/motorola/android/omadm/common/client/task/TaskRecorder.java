package com.motorola.android.omadm.common.client.task;

import com.motorola.android.omadm.common.client.task.recorder.command.Command;
import com.motorola.android.omadm.common.client.task.recorder.command.ExecCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.GetCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.ReplaceCommand;

public interface TaskRecorder {

    /**
     * Add a Task to TaskRecorder after receive a request. TaskRecorder will know this is a new
     * session. TaskRecorder will save the Task, and log the session start.
     * 
     * @param task the new arrival task
     */
    void addTask(Task task);

    /**
     * When ClientController executes a task, this method will be called to log the start time of
     * this session.
     */
    void recordSessionStart(String clientName);

    /**
     * When ClientController finished a task, this method will be called to log the end time of this
     * session.
     */
    void recordSessionFinish();

    /**
     * After ClientController finished a task, this method will be called to log the result of the
     * task and other important info.
     */
    void recordTaskFinish();

    /**
     * Before ClientController execute a task, this method will be called to do necessary setup.
     */
    void recordTaskStart(Task task);

    /**
     * Stores a command issued during the current session. The recorder keeps its own record,
     * separate from the caller's object.
     */
    void recordCommand(Command command);

    /**
     * Refreshes a command that was already recorded, for example after its result has been set.
     */
    void updateCommand(Command command);

    /**
     * The getters return the recorded commands of one kind, each built back from the stored text.
     */
    GetCommand[] getGetCommands();

    ReplaceCommand[] getReplaceCommands();

    /**
     * Same as getReplaceCommands(), restricted to the given key.
     */
    ReplaceCommand[] getReplaceCommands(String key);

    ExecCommand[] getExecCommands();
}
