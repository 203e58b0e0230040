/*
 * Holds two fixed tree URIs and reports whether a URI equals one of them exactly. The match is
 * case-sensitive with no prefix or child matching.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3;

import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

import java.util.ArrayList;
import java.util.List;

public class NodeExcludeList {

	private static List<String> sExcludeList = new ArrayList<String>();
	static {
		sExcludeList.add("./Ext/LastSessionID");
		sExcludeList.add("./Ext/MinServerAuth");
	}

	public static boolean isExcluded(String uri) {
		ArgumentUtils.checkForContent(uri);

		return sExcludeList.contains(uri);
	}
}
