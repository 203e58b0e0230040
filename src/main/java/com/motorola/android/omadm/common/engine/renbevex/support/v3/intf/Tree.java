/*
 * Keeps the DM tree XML in the app's private files and gives stream access to it. On construction
 * the bundled tree from ConfigFileManager is checked against a stored checksum in the properties
 * file, and the local copy is overwritten when the bundled content changed or the local file is
 * missing or does not parse. Read and write wrappers then reach the file only through
 * getInputStream and getOutputStream.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.config.ConfigFileManager;
import com.motorola.android.omadm.common.internalshare.io.IoUtils;
import com.motorola.android.omadm.common.internalshare.io.SafeFile;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ContentChecker;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Tree
{
    private static final String TAG = Utils.getShortClassName(Tree.class);

    private SafeFile mTreeFile;

    public Tree(Context context, ConfigFileManager configFileManager)
    {
        try
        {
            // mTreeFile must be set before the replacement check, since both the well-formed test
            // and the copy use it.
            mTreeFile = new SafeFile(
                        context.getFileStreamPath("Tree.xml"));
            replaceTreeFileIfNeed(
                configFileManager,
                context.getFileStreamPath("Tree.props"));
        }
        catch (IOException e)
        {
            // IOExceptions from the check or copy become unchecked, so a failed setup aborts
            // construction.
            throw new RuntimeException(e);
        }
    }


    /**
	 * Checks whether the file exists and parses as XML with a root element.
	 * 
	 * @param sf file to check
	 * @return true if the file is well formed
	 */
	boolean isWellFormed(SafeFile sf)
	{

		// Stays false when the file does not exist, so a missing local tree triggers a copy.
		boolean res = false;
		InputStream is = null;
		
		// validate file
		if(sf.exists())
		{
		  try
		  {
		    DocumentBuilderFactory dBF = 
		      DocumentBuilderFactory.newInstance();
		    DocumentBuilder builder = dBF.newDocumentBuilder();
		    is = sf.getInputStream();
		    Document doc = builder.parse(is);
		    
    	    String tag = doc.getDocumentElement().getTagName();

    	    if(tag != null)
    	    {
    	      LogExt.d(TAG, "Well formed! tag="+tag);
    	      res=true;
    	    }
    	    else {
                LogExt.d(TAG, "no element");
    	    }

	
		  }
		  catch(Exception e )
		  {
			// Any failure while building the parser, opening or parsing counts as not well formed
			// rather than propagating.
			LogExt.d(TAG, "not well formed: "+e.toString());
		  }
		  finally
		  {
			IoUtils.closeInputStreamSilently(is);
		  }
    	    
       }
		
		return res;
		
	}
	
	
	
	// Copies the bundled tree over the local one when it changed or the local one is broken
	private void replaceTreeFileIfNeed(ConfigFileManager configFileManager,
	                                   File propertiesFile)
	throws IOException
    {
        InputStream in = null;
        try
        {
            in = configFileManager.open("Tree.xml");
            ContentChecker checker = new ContentChecker(in, propertiesFile);

            // The check short-circuits: when the content changed, the local file is not parsed at
            // all. Example: an unchanged checksum with a truncated local Tree.xml still leads to a
            // copy.
            if (checker.contentChanged() || (!isWellFormed(mTreeFile)))
            {
                copyTreeFile(configFileManager);
                // The new checksum is saved only after the copy returns; if copyTreeFile throws,
                // this is skipped, so the next construction sees a change and copies again.
                checker.saveCalculatedMD5();
            }
        }
        catch (ContentChecker.CheckContentException e)
        {
            throw new RuntimeException(e);

        }
        finally
        {
            IoUtils.closeInputStreamSilently(in);
        }
    }

    
    private void copyTreeFile(ConfigFileManager configFileManager) throws IOException
    {
        LogExt.logEnterMethod(TAG);
        InputStream is = null;
        
        try
        {
            is = configFileManager.open("Tree.xml");
            mTreeFile.copyFrom(is);
        }
        finally
        {
            IoUtils.closeInputStreamSilently(is);
            
        }
    }

    public InputStream getInputStream() throws IOException
    {
        return mTreeFile.getInputStream();
    }
    
    public OutputStream getOutputStream() throws IOException
    {
        return mTreeFile.getOutputStream();
    }
}
