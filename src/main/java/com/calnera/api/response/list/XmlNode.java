/*
 * One parsed element: its name, attribute maps, trimmed text, parent and children in document
 * order. depth is the handler's depth, which is 1 for children of the root.
 */
package com.calnera.api.response.list;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlNode {
	public String name;
	public ArrayList attributes = new ArrayList();
	public String text;
	public XmlNode parent;
	public ArrayList<XmlNode> children = new ArrayList<XmlNode>();
	public int depth;
	
	public boolean hasChildren() {
		if (children.size() != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Searches the attribute maps in list order and returns the first match, or null when no map
	 * has the key.
	 */
	public String getAttribute(String key) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((HashMap)(attributes.get(i))).containsKey(key)) {
				return (String)(((HashMap)(attributes.get(i))).get(key));
			}
		}
		return null;
	}
}
