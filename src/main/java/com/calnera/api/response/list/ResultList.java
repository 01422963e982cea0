package com.calnera.api.response.list;

import com.calnera.api.response.ApiResult;

import java.util.ArrayList;

/**
 * Result of a list response. Items holds the direct children of result; flatItems caches all nodes
 * in pre-order.
 */
public class ResultList extends ApiResult {

	private static final long serialVersionUID = 1644379649503191465L;

	public ArrayList items = new ArrayList();
	private ArrayList flatItems = new ArrayList();

	public ResultList(long expires, boolean background) {
		super(expires, background);
	}

	/**
	 * This method runs through the 'items' array and flattens it, so that each
	 * item in the flatItems array is an XmlNode found somewhere in the node
	 * tree below 'items'.
	 * 
	 * @return flatItems the flattened ArrayList
	 */
	public ArrayList flattenItems() {
		// Appends without clearing flatItems. The lookups below only call it while flatItems is
		// empty.
		for (int i = 0; i < items.size(); i++) {
			flatItems.add(items.get(i));
			collectChildren((XmlNode) items.get(i));
		}
		return flatItems;
	}

	/**
	 * This method collects all descendant nodes of the given node and adds
	 * them to the flatItems list.
	 * 
	 * @param items
	 *            the node whose children are currently being collected
	 */
	public void collectChildren(XmlNode items) {
		// Adds each child in document order, followed by its own descendants.
		ArrayList currentChildren = items.children;
		XmlNode newItem = null;
		for (int i = 0; i < currentChildren.size(); i++) {
			newItem = (XmlNode) currentChildren.get(i);
			flatItems.add(newItem);
			if (newItem.hasChildren()) {
				collectChildren(newItem);
			}
		}
	}

	/**
	 * This method returns a boolean as to whether or not the ResultList has
	 * items matching the Strings found in an input String array
	 * 
	 * @param items
	 *            String array of node names that are required to be in the
	 *            ResultList
	 * 
	 * @return true or false depending on whether or not the current ResultList
	 *         contains all of the node names listed in the input items array
	 */
	public boolean hasAllNames(String[] items) {
		// An empty name list is always satisfied.
		if (items.length == 0) {
			return true;
		}
		// Flattens lazily on first use. With no items the list stays empty and this runs again on
		// every call.
		if (flatItems.size() == 0) {
			flattenItems();
		}
		int found = 0;

		// Each requested name counts once if any node matches. A name listed twice counts twice,
		// e.g. {"a","a"} with one "a" node still gives true.
		for (int i = 0; i < items.length; i++) {
			for (int k = 0; k < flatItems.size(); k++) {
				if (items[i].equals(((XmlNode) flatItems.get(k)).name)) {
					found++;
					break;
				}
			}
		}
		if (found == items.length) {
			return true;
		}
		return false;
	}

	/**
	 * This method runs through the responses and returns all of the nodes
	 * that have the input name.
	 * 
	 * @param name
	 *            node name that you want to find
	 * 
	 * @return ArrayList of all of the XmlNode objects whose name is 'name'
	 */
	public ArrayList getItemsNamed(String name) {
		if (flatItems.size() == 0) {
			flattenItems();
		}
		ArrayList namedItems = new ArrayList();

		for (int i = 0; i < flatItems.size(); i++) {
			// Case-sensitive match. Returns a new list, empty when nothing matches.
			if ((((XmlNode) flatItems.get(i)).name).equals(name)) {
				namedItems.add(flatItems.get(i));
			}
		}
		return namedItems;
	}
}
