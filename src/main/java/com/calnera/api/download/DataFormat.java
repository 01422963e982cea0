/*
 * Names the two answer formats a download request can ask for.
 */
package com.calnera.api.download;

/**
 * The format a request asks for: xml answers are parsed, raw ones saved to a cache file. name()
 * prefixes cache file names.
 */
public enum DataFormat {
	xml, raw
}
