package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import com.motorola.android.omadm.common.internalshare.io.IoUtils;
import com.renbevex.vdm.PLFile;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements PLFile interface.
 * It opens the DM tree file for WRITING.
 */
class PlOutputFileImpl implements PLFile
{
	private Tree mTree = null;

    private OutputStream mOutputStream = null;
	
    public PlOutputFileImpl(Tree tree)
    {
        mTree = tree;
    }
     
    /**
     * File is opened only for writing hence no implementation required.
     * Throws Exception.
     */
    public int read(byte[] data) throws IOException
    {
        throw new IOException("Attempt to read an output stream");
     }

    /**
     * This function writes byte array into a file.
     */
    public void write(byte[] data) throws IOException
    {
        if (mOutputStream == null)
        {
            mOutputStream = mTree.getOutputStream();
        }
        
        mOutputStream.write(data);
    }

    /**
     * This function closes output stream.
     */
    public void close(boolean commit) throws IOException
    {
        IoUtils.closeOutputStreamSilently(mOutputStream);
        mOutputStream = null;
    }
}
