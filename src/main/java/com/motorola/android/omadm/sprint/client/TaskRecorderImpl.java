/*
 * Persists the lifecycle of tasks, their sessions and the commands exchanged in each session into
 * a local SQLite database with Task, Session and Command tables. The calls follow a fixed order.
 * addTask inserts a row, recordTaskStart marks it and holds it as the current task, and
 * recordSessionStart opens a session tied to that task. recordCommand and updateCommand then store
 * commands for the open session, and recordSessionFinish and recordTaskFinish close each in turn.
 * The current task and session id live only in memory, and at most one of each is open at a time.
 * The getters read a session's commands back by parsing their stored text.
 */
package com.motorola.android.omadm.sprint.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.client.task.recorder.command.AddCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.Command;
import com.motorola.android.omadm.common.client.task.recorder.command.CommandType;
import com.motorola.android.omadm.common.client.task.recorder.command.DeleteCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.ExecCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.GetCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.ReplaceCommand;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.DatabaseUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaskRecorderImpl implements TaskRecorder {

    private static final String TAG = Utils.getShortClassName(TaskRecorderImpl.class);

    /**
     * Task held between recordTaskStart and recordTaskFinish, null otherwise; session and command
     * rows take their RelatedTaskId from it.
     */
    private Task mTask;

    /**
     * Id of the open session, set by recordSessionStart and cleared by recordSessionFinish.
     */
    private String mSessionId;

    private SQLiteOpenHelperExt mDbHelper;

    public TaskRecorderImpl(final Context context) {
        ArgumentUtils.checkForNull(context);
        mDbHelper = new SQLiteOpenHelperExt(context);
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#addTask(com.motorola.android.omadm.common.client.task.Task)
     */
    @Override
    public synchronized void addTask(final Task task) {
        LogExt.logEnterMethod(TAG);

        ArgumentUtils.checkForNull(task);

        // getWritableDatabase creates the schema through SQLiteOpenHelperExt on first use, or
        // rebuilds it when the stored version is older.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Id is the Task primary key, so adding a task whose id is already stored makes
        // insertOrThrow throw.
        values.put("Id", task.getId());
        // New rows start in state 0; recordTaskStart moves them to 1 and recordTaskFinish to 2.
        values.put("State", Integer.valueOf(0));
        values.put("Data", task.toString());

        db.insertOrThrow("Task", null, values);
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#recordTaskStart(com.motorola.android.omadm.common.client.task.Task)
     */
    @Override
    public synchronized void recordTaskStart(final Task task) {
        LogExt.logEnterMethod(TAG);

        ArgumentUtils.checkForNull(task);

        // Only one task may be started at a time; a second start before recordTaskFinish throws,
        // with the held task in the message.
        if (mTask != null) {
            throw new RuntimeException("mTask=" + mTask.toString());
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("State", Integer.valueOf(1));

        int number = db.update("Task", values, "Id=?", new String[] {
            task.getId()
        });

        // Exactly one row must match; a count of 0 means the task was never stored by addTask.
        if (number != 1) {
            throw new RuntimeException("update " + number + " records from "
                    + "Task" + " taskId=" + task.getId());
        }

        // Set only after the update succeeds, so a failed start leaves no current task.
        mTask = task;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#recordTaskFinish()
     */
    @Override
    public synchronized void recordTaskFinish() {
        LogExt.logEnterMethod(TAG);
        // Finishes the task held in mTask rather than one passed in, so a preceding
        // recordTaskStart is required.
        ArgumentUtils.checkForNull(mTask);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("State", Integer.valueOf(2));

        int number = db.update("Task", values, "Id=?", new String[] {
            mTask.getId()
        });

        if (number != 1) {
            throw new RuntimeException("update " + number + " records from "
                    + "Task" + " taskId=" + mTask.getId());
        }

        // Cleared so the next recordTaskStart is accepted.
        mTask = null;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#recordSessionStart(java.lang.String)
     */
    @Override
    public synchronized void recordSessionStart(final String sessionId) {
        LogExt.logEnterMethod(TAG);

        LogExt.d(TAG, "session id is " + sessionId);
        ArgumentUtils.checkForContent(sessionId);

        // Only one session may be open; it must be finished before the next one starts.
        if (mSessionId != null) {
            throw new RuntimeException("mSessionId=" + mSessionId + " not null");
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Id", sessionId);
        // Ties the session to the task held by recordTaskStart, so that call must come first.
        values.put("RelatedTaskId", mTask.getId());
        values.put("State", Integer.valueOf(1));

        db.insertOrThrow("Session", null, values);

        mSessionId = sessionId;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#recordSessionFinish()
     */
    @Override
    public synchronized void recordSessionFinish() {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForContent(mSessionId);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("State", Integer.valueOf(2));

        int number = db.update("Session", values, "Id=?", new String[] {
            mSessionId
        });

        if (number != 1) {
            // A count other than 1 means the open id has no Session row, and mSessionId is then
            // left set.
            throw new RuntimeException("update " + number + " records from "
                    + "Session" + " mSessionId=" + mSessionId);
        }

        // Cleared so a new session can be started.
        mSessionId = null;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#recordCommand(com.motorola.android.omadm.common.client.task.recorder.command.Command)
     */
    @Override
    public synchronized void recordCommand(final Command command) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(command);
        // Needs both a started task and an open session, because their ids fill the two relation
        // columns.
        ArgumentUtils.checkForNull(mTask);
        ArgumentUtils.checkForContent(mSessionId);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("RelatedTaskId", mTask.getId());
        values.put("RelatedSessionId", mSessionId);
        values.put("Data", command.toString());

        // _id is declared INTEGER PRIMARY KEY, which in SQLite is the row id, so the returned id
        // is the _id that updateCommand later matches.
        long id = db.insertOrThrow("Command", null, values);
        command.setId(id);
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#updateCommand(com.motorola.android.omadm.common.client.task.recorder.command.Command)
     */
    @Override
    public synchronized void updateCommand(final Command command) {
        LogExt.logEnterMethod(TAG);

        ArgumentUtils.checkForNull(command);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the Data text is replaced; the relation columns keep their values.
        values.put("Data", command.toString());

        int number = db.update(
                "Command", values, "_id=?", new String[] {
                    command.getId() + ""
                });

        // The long id is turned into a string for the selection argument; a command whose id
        // matches no row makes this check throw.
        if (number != 1) {
            throw new RuntimeException("update " + number + " records from "
                    + "Command" + " BaseColumns._ID=" + command.getId());
        }

    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#getReplaceCommands()
     */
    @Override
    public synchronized ReplaceCommand[] getReplaceCommands() {
        LogExt.logEnterMethod(TAG);
        // Reads from the currently open session through the public overload.
        return getReplaceCommands(mSessionId);
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#getReplaceCommands
     * (java.lang.String)
     */
    @Override
    public ReplaceCommand[] getReplaceCommands(final String sessionId) {
        // Takes no lock and uses no instance state other than the database helper, so REPLACE
        // commands of any stored session id can be read, including finished sessions.
        LogExt.logEnterMethod(TAG);

        ArgumentUtils.checkForContent(sessionId);

        List<Command> commands = getCommands(sessionId, CommandType.REPLACE);
        ReplaceCommand[] replaceCommands = new ReplaceCommand[commands.size()];
        int index = 0;
        for (Command command : commands) {
            // The cast holds because getCommands parsed every entry with ReplaceCommand.parse.
            replaceCommands[index++] = (ReplaceCommand) command;
        }

        return replaceCommands;
    }

    /**
     * Loads every Command row of the session, whatever its kind, and parses each row's Data with
     * the parser for the requested type. Rows for which the parser returns null are left out, so
     * the list can be shorter than the row count.
     */
    private List<Command> getCommands(final String sessionId, final CommandType type) {
        LogExt.logEnterMethod(TAG);

        ArgumentUtils.checkForContent(sessionId);

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query("Command",
                    null,
                    "RelatedSessionId=?",
                    new String[] {
                        sessionId
                    },
                    null, null, null);

            List<Command> commands = null;
            // No cursor or no rows gives an empty list rather than null, so the callers build
            // zero-length arrays.
            if ((cursor == null) || (cursor.getCount() == 0)) {
                commands = new ArrayList<Command>();
            } else {
                commands = new ArrayList<Command>();
                while (cursor.moveToNext()) {
                    String commandStr = cursor.getString(cursor.getColumnIndex("Data"));
                    Command command;
                    switch (type) {
                        case GET:
                            command = GetCommand.parse(commandStr);
                            break;
                        case REPLACE:
                            command = ReplaceCommand.parse(commandStr);
                            break;
                        case ADD:
                            command = AddCommand.parse(commandStr);
                            break;
                        case DELETE:
                            command = DeleteCommand.parse(commandStr);
                            break;
                        case EXECUTE:
                            command = ExecCommand.parse(commandStr);
                            break;
                        default:
                            // Any other CommandType throws, and the finally block still closes the
                            // cursor.
                            throw new RuntimeException("unsupported command type:" + type);
                    }

                    if (command != null) {
                        commands.add(command);
                    }
                }
            }
            return commands;
        } catch (RuntimeException e) {
            throw e;
        } finally {
            // Runs on every exit path, including a parse failure, so the cursor is always
            // released.
            DatabaseUtils.closeCursor(cursor);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#getGetCommands()
     */
    @Override
    public synchronized GetCommand[] getGetCommands() {
        LogExt.logEnterMethod(TAG);

        ArgumentUtils.checkForContent(mSessionId);

        List<Command> commands = getCommands(mSessionId, CommandType.GET);
        GetCommand[] getCommands = new GetCommand[commands.size()];
        int index = 0;
        for (Command command : commands) {
            getCommands[index++] = (GetCommand) command;
        }

        return getCommands;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskRecorder#getExecCommands()
     */
    @Override
    public synchronized ExecCommand[] getExecCommands() {
        LogExt.logEnterMethod(TAG);

        ArgumentUtils.checkForContent(mSessionId);

        List<Command> commands = getCommands(mSessionId, CommandType.EXECUTE);
        ExecCommand[] execCommands = new ExecCommand[commands.size()];
        int index = 0;
        for (Command command : commands) {
            execCommands[index++] = (ExecCommand) command;
        }

        return execCommands;
    }

    /**
     * Opens OMADMClient.db at schema version 2; Android calls onCreate when the file is new and
     * onUpgrade when its stored version is lower.
     */
    class SQLiteOpenHelperExt extends SQLiteOpenHelper {

        public SQLiteOpenHelperExt(final Context context) {
            super(context, "OMADMClient.db", null, 2);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Task is created first because Session and Command declare foreign keys to it, and
            // Command also refers to Session.
            createTaskTable(db);
            createSessionTable(db);
            createCommandTable(db);
        }

        private void createTaskTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Task (Id TEXT PRIMARY KEY,State INTEGER NOT NULL,Data TEXT NOT NULL);");
        }

        private void createSessionTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Session (Id TEXT PRIMARY KEY,RelatedTaskId TEXT NOT NULL,"
                    + "State INTEGER NOT NULL,FOREIGN KEY(RelatedTaskId) REFERENCES Task(Id));");
        }

        public void createCommandTable(final SQLiteDatabase db) {

            // create command table

            db.execSQL("CREATE TABLE Command (_id INTEGER PRIMARY KEY,RelatedTaskId TEXT NOT NULL,"
                    + "RelatedSessionId TEXT NOT NULL,Data TEXT NOT NULL,"
                    + "FOREIGN KEY(RelatedTaskId) REFERENCES Task(Id),"
                    + "FOREIGN KEY(RelatedSessionId) REFERENCES Session(Id));");

        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Any upgrade drops and recreates all three tables whatever the old version was, so
            // stored tasks, sessions and commands are discarded.
            recreateTaskTable(db);
            recreateSessionTable(db);
            recreateCommandTable(db);
        }

        private void recreateTaskTable(final SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + "Task");
            createTaskTable(db);
        }

        private void recreateSessionTable(final SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + "Session");
            createSessionTable(db);
        }

        private void recreateCommandTable(final SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + "Command");
            createCommandTable(db);
        }

    }

}
