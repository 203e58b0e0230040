/*
 * Stand-in for the device's data service (another app): installs its providers,
 * DataServiceProvider (authority omadm.dataservice) and OverlayProvider (omadm.overlay), in
 * Robolectric and seeds the node values from a plain file, one node a line:
 * URI TAB format TAB value, format one of chr, int, bin, bool, node; a bin value is hex after
 * "0x", any other plain text; lines starting with # are comments.
 */
package standin.dataservice;

import android.os.Bundle;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class DataServiceStandIn {

    private static DataServiceProvider sNodes;

    private static OverlayProvider sOverlay;

    public static void install(File seedFile) throws IOException {
        try (Reader reader = new FileReader(seedFile, StandardCharsets.UTF_8)) {
            install(reader);
        }
    }

    public static void install(Reader seed) throws IOException {
        sNodes = Robolectric.setupContentProvider(DataServiceProvider.class, "omadm.dataservice");
        sOverlay = Robolectric.setupContentProvider(OverlayProvider.class, "omadm.overlay");
        BufferedReader reader = new BufferedReader(seed);
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", 3);
            String value = (fields.length > 2) ? fields[2] : "";
            boolean bin = fields[1].equals("bin");
            Bundle node = new Bundle();
            node.putString("type", bin ? "B64" : fields[1].toUpperCase(Locale.US));
            node.putByteArray("value", bin ? HexFormat.of().parseHex(value.substring(2))
                    : value.getBytes(StandardCharsets.UTF_8));
            sNodes.mNodes.put(fields[0], node);
        }
    }

    /** @return node URI -> value text, as in the seed file; empty before install */
    public static Map<String, String> dump() {
        return texts(sNodes);
    }

    /** @return the overlay store: node URI -> value text, as in the seed file */
    public static Map<String, String> overlay() {
        return texts(sOverlay);
    }

    private static Map<String, String> texts(DataServiceProvider provider) {
        Map<String, String> texts = new TreeMap<String, String>();
        if (provider == null) {
            return texts;
        }
        synchronized (provider) {
            provider.mNodes.forEach((uri, node) -> texts.put(uri, toText(node)));
        }
        return texts;
    }

    static String toText(Bundle node) {
        byte[] value = node.getByteArray("value");
        return "B64".equals(node.getString("type")) ? "0x" + HexFormat.of().formatHex(value)
                : new String(value, StandardCharsets.UTF_8);
    }
}
