/*
 * The start command: boots the app in Robolectric on the stand-in device and runs its jobs, with
 * what a user and the device would give it as system properties:
 *   job      service:ACTION, activity:ACTION, broadcast:ACTION, boot or
 *            nia:SERVERID:UIMODE:SESSIONID (the DM server's WAP push); several separated by ';'
 *            run in order on the same device, each once the one before has gone quiet (the
 *            last also waits until every answer was given)
 *   data     the data service's node values (URI<TAB>format<TAB>value a line)
 *   server   the DM server script
 *   network  wifi (default), lte, ehrpd, mobile, none or airplane
 *   props    system properties, KEY=VALUE separated by ';'
 *   answers  the user's answers in order, separated by ';' (a button's label, type:TEXT, check:ITEM)
 *   wait     how long the device runs after the last thing happened, in ms (default 3000)
 */
package standin.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.dataservice.DataServiceStandIn;
import standin.server.DmServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws IOException {
        Device.partitions();
        Device.network(System.getProperty("network", "wifi"));
        final Map<String, String> props = new LinkedHashMap<>();
        for (final String prop : list("props")) {
            props.put(prop.substring(0, prop.indexOf('=')), prop.substring(prop.indexOf('=') + 1));
        }
        Device.properties(props);
        if (System.getProperty("data") != null) {
            DataServiceStandIn.install(new File(System.getProperty("data")));
        }
        if (System.getProperty("server") != null) {
            DmServer.load(new File(System.getProperty("server")));
        }
        final Host host = Device.host(System.out);
        host.addAnswers(Arrays.asList(list("answers")));
        final String[] jobs = System.getProperty("job", "boot").split(";");
        for (int i = 0; i < jobs.length; i++) {
            Device.trigger(jobs[i]);
            // Answers left over may be for a later job: only the last waits for all of them.
            host.runUntilQuiet(Long.getLong("wait", 3000L), 600000L, i == jobs.length - 1);
        }
        Device.report(System.out);
    }

    private static String[] list(final String key) {
        final String value = System.getProperty(key, "");
        return value.isEmpty() ? new String[0] : value.split(";");
    }
}
