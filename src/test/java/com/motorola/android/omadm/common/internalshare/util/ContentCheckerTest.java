/*
 * Checks that ContentChecker compares a hash of a stream with one saved in a properties file,
 * reporting a change until saveCalculatedMD5 stores the hash.
 */
package com.motorola.android.omadm.common.internalshare.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContentCheckerTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void tellsChangedContentFromSavedContent() throws Exception {
        File props = new File(mTmp.getRoot(), "Tree.props");

        // No saved hash yet: changed.
        ContentChecker first = checker("<tree/>", props);
        assertTrue(first.contentChanged());
        first.saveCalculatedMD5();

        // The same bytes now match the saved hash, while the same tree written differently still
        // counts as changed, because the bytes differ.
        assertFalse(checker("<tree/>", props).contentChanged());
        assertTrue(checker("<tree></tree>", props).contentChanged());
    }

    private static ContentChecker checker(String content, File props) {
        return new ContentChecker(new ByteArrayInputStream(content.getBytes()), props);
    }
}
