/*
 * Robolectric tests that the app starts as ClientApplication and that LogExt follows its logging
 * settings. The first test relies on the packaged Config.props for the level and the tag, and
 * checks logcat output. The second test loads those properties and overrides the level and file
 * output so the log goes to a temporary folder. It then reinitialises LogExt with them and reads
 * the written log file back.
 */
package com.motorola.android.omadm.common.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.motorola.android.omadm.common.client.debug.ClientDebugDirectory;
import com.motorola.android.omadm.common.internalshare.config.ConfigFileManagerFactory;
import com.motorola.android.omadm.common.internalshare.log.LogExt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

/** The application starts and LogExt follows Config.props. */
@RunWith(RobolectricTestRunner.class)
public class ClientApplicationTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void startsAndLogsToLogcatAtConfiguredLevel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ClientApplication);
        // Clearing first drops any output from application start-up, so the count below sees only
        // the two calls made here.
        ShadowLog.clear();

        // Config.props sets LOG_LEVEL=INFO; the tag is the label plus versionName.
        LogExt.d("T", "hidden");
        LogExt.i("T", "shown");

        // Exactly one entry under this tag shows the debug call was filtered out at INFO while the
        // info call passed.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OmaDmClient[1.0]");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.endsWith("[T]shown"));
    }

    @Test
    public void writesLogFileWhenConfigured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Properties prop = new ConfigFileManagerFactory().getConfigFileManager(app,
                new ClientDebugDirectory()).getProperties("Config.props");
        File dir = new File(mTmp.getRoot(), "log");
        prop.setProperty("LOG_LEVEL", "WARN");
        prop.setProperty("LOG_TO_FILE", "true");
        prop.setProperty("LOG_FILE_DIRECTORY", dir.getPath());
        // LogExt.init has to run after the overrides, so the file target and the WARN level apply
        // to the calls below.
        LogExt.init(app, prop);

        LogExt.i("T", "below level");
        LogExt.e("T", "failed", new IllegalStateException("cause"));

        String log = new String(Files.readAllBytes(new File(dir, "OmaDmClient.log").toPath()), "UTF-8");
        assertFalse(log.contains("below level"));
        // The error line carries the level word, the tag and, in brackets, the id of the logging
        // thread, which here is the test thread.
        assertTrue(log.contains("ERROR OmaDmClient[1.0]: [" + Thread.currentThread().getId()));
        assertTrue(log.contains("[T]failed"));
        assertTrue(log.contains("IllegalStateException: cause"));
    }
}
