/*
 * Sorts NameValuePair request parameters by name alone, so their values never affect the order.
 */
package com.calnera.api.download;

import java.util.Comparator;

import org.apache.http.NameValuePair;

/**
 * Orders request parameters by name; order 1 sorts ascending, -1 descending.
 */
class ParamComparator implements Comparator {
	private final int order;

	ParamComparator(int order) {
		this.order = order;
	}

	public int compare(Object left, Object right) {
		// Multiplying by order flips the sign: names "a" and "b" give -1 ascending and 1
		// descending, and equal names give 0 either way.
		return order * ((NameValuePair) left).getName().compareTo(((NameValuePair) right).getName());
	}
}
