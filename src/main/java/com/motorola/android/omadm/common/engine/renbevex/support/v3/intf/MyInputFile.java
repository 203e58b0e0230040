/*
 * Read-only PLFile over a file in the app's private storage, opened by name when constructed;
 * writes throw IOException and close just closes the stream.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.content.Context;

import com.renbevex.vdm.PLFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyInputFile implements PLFile
{
    public FileInputStream mStream;
  
    MyInputFile(String name, Context ctx) throws FileNotFoundException
    {
        // Throws FileNotFoundException when the named file is absent, so the failure reaches
        // whoever constructs this object.
        mStream = ctx.openFileInput(name);
    }

    public int read(byte[] data) throws IOException
    {
        return mStream.read(data);
    }

    public void write(byte[] data) throws IOException
    {
        throw new IOException("Attempt to write to an input stream");
    }

    public void close(boolean commit) throws IOException
    {
        assert commit : false;
        mStream.close();
    }
}
