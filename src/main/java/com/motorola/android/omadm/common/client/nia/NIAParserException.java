package com.motorola.android.omadm.common.client.nia;

/**
 * 
 * This class defines an exception regarding NIA trigger parsing error.
 * 
 */

public class NIAParserException extends Exception {

    private static final long serialVersionUID = -4345226573044131638L;

    /**
	 * This constructor determines error information from NIA trigger parser.
	 * 
	 * @param description
	 *  Description of the NIA trigger parser.
	 */
    NIAParserException(String description) {
        super(description);
    }
}
