package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import com.motorola.android.omadm.common.internalshare.io.IoUtils;
import com.renbevex.vdm.PLFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements PLFile interface.
 * It opens the DM tree file for READING.
 */
class PlInputFileImpl implements PLFile
{	
    private Tree mTree = null;

    private InputStream mInputStream = null;
    
    public PlInputFileImpl(Tree tree)
    {
        mTree = tree;
    }
    
    /**
     * This function reads file in the form of byte array. It returns the number of
     * bytes read, or -1 if end of file reached.
     */
    public int read(byte[] data) throws IOException
    {
        if (mInputStream == null)
        {
            mInputStream = mTree.getInputStream();
        }
        
        return mInputStream.read(data); 
    }

    /**
     * This function writes byte array into a file.
     * It throws an exception as no implementation required.
     */
    public void write(byte[] data) throws IOException
    {
        throw new IOException("Attempt to write to an input stream");
    }

    /**
     * This function closes input stream.
     */
    public void close(boolean commit) throws IOException
    {
        IoUtils.closeInputStreamSilently(mInputStream);
        mInputStream = null;
    }
}
