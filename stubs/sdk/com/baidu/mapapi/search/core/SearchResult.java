/*
 * Stand-in for the Baidu map SDK's SearchResult: the base of search results, with the error code
 * that the code compares.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error;

	public enum ERRORNO {
		/**
		 * Only NO_ERROR exists here; the SDK's enum also has failure codes such as
		 * RESULT_NOT_FOUND.
		 */
		NO_ERROR
	}
}
