/*
 * Enumerates three request kinds a caller can pick: POST, GET and POST_FILE.
 */
package com.obdemex.wine.android.enumeration;

public enum RequestType {
	POST,GET,POST_FILE;
}
