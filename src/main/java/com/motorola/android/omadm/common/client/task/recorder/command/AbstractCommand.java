/*
 * Base for recorded commands: holds the numeric id and turns nullable Data and Boolean values into
 * text and back, writing null as the literal NULL so the parse methods can restore it.
 */
package com.motorola.android.omadm.common.client.task.recorder.command;

import com.motorola.android.omadm.common.externalinterface.data.Data;

public abstract class AbstractCommand implements Command {

    private long mId;

    @Override
    public void setId(long id) {
        mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    protected String getDataStr(Data data) {
        return (data != null) ? data.toString() : "NULL";
    }

    protected Data getData(String str) {
        return "NULL".equals(str) ? null : new Data(str);
    }

    protected String getBooleanStr(Boolean b) {
        return (b != null) ? b.toString() : "NULL";
    }

    protected Boolean getBoolean(String str) {
        return "NULL".equals(str) ? null : Boolean.valueOf(Boolean.parseBoolean(str));
    }
}
