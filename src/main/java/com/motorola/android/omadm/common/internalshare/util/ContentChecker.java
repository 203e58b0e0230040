/*
 * Tells whether a stream's content differs from the last saved run by comparing the stream's
 * Base64 MD5 with the MD5 key in a properties file. Call contentChanged before saveCalculatedMD5,
 * because only contentChanged computes the digest that save writes; calling save first throws a
 * RuntimeException. The public class delegates to an inner checker, and a stream-specific subclass
 * supplies its abstract digest step.
 */
package com.motorola.android.omadm.common.internalshare.util;

import com.motorola.android.omadm.common.internalshare.io.SafeProperties;
import com.motorola.android.omadm.common.internalshare.log.LogExt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class ContentChecker
{
    private static final String TAG = Utils.getShortClassName(ContentChecker.class);

    private AbstractChecker mChecker = null;

    public ContentChecker(InputStream inputStream, File propFile)
    {
        ArgumentUtils.checkForNull(inputStream);
        ArgumentUtils.checkForNull(propFile);
        // contentChanged reads this stream to its end when it hashes it.
        mChecker = new InputStreamChecker(inputStream, propFile);
    }

    public boolean contentChanged() throws CheckContentException
    {
        LogExt.logEnterMethod(TAG);
        return mChecker.contentChanged();
    }

    public void saveCalculatedMD5() throws IOException
    {
        LogExt.logEnterMethod(TAG);
        mChecker.saveCalculatedMd5();
    }

    public static class CheckContentException extends Exception
    {
        private static final long serialVersionUID = 4330484520367509761L;

        public CheckContentException(Throwable cause)
        {
            super(cause);
        }
    }

    private class InputStreamChecker extends AbstractChecker
    {
        public InputStreamChecker(InputStream in, File propFile)
        {
            super(in, propFile);
        }

        @Override
        protected String calculateMd5(Object content) throws CheckContentException
        {
            try
            {
                InputStream in = (InputStream) content;
                // Both I/O and missing-algorithm failures are wrapped, so callers handle a single
                // checked exception type.
                return new MessageDigestExt("MD5").digestToB64(in);
            }
            catch (IOException e)
            {
                throw new CheckContentException(e);
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new CheckContentException(e);
            }
        }
    }

    private abstract class AbstractChecker
    {
        private Object mContent = null;
        private File mPropertyFile = null;
        private String mCalculatedMd5;

        public AbstractChecker(Object content, File propFile)
        {
            mContent = content;
            mPropertyFile = propFile;
        }

        public boolean contentChanged() throws CheckContentException
        {
            try
            {
                mCalculatedMd5 = calculateMd5(mContent);
                // A missing property file counts as changed, so the first run reports true.
                boolean changed = true;
                if (mPropertyFile.isFile())
                {
                    if (mCalculatedMd5.equals(getSavedMd5(mPropertyFile)))
                    {
                        changed = false;
                    }
                }
                return changed;
            }
            catch (IOException e)
            {
                throw new CheckContentException(e);
            }
        }

        private String getSavedMd5(File propertyFile) throws IOException
        {
            return new SafeProperties(propertyFile).getProperty("MD5");
        }

        public void saveCalculatedMd5() throws IOException
        {
            // The file is opened before the null check, so an unreadable file raises IOException
            // even when no digest exists yet.
            SafeProperties properties = new SafeProperties(mPropertyFile);
            if (mCalculatedMd5 == null)
            {
                throw new RuntimeException("calculated md5 is null");
            }
            properties.setProperty("MD5", mCalculatedMd5);
        }

        protected abstract String calculateMd5(Object content) throws CheckContentException;
    }
}
