/*
 * Builds a ResultList tree from a successful reply. nodesByLevel holds the open node at each
 * nesting level, so each new element attaches to the node one level up. Each element directly
 * under the root is added to the result's items when it closes.
 */
package com.calnera.api.response.list;

import com.calnera.api.response.ResultHandler;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResultListHandler extends ResultHandler {
	private HashMap nodesByLevel = new HashMap();

	private int level = 0;

	@Override
	protected void reset() {
		super.reset();
		// A parse that aborted partway leaves nodes open; each document starts with none.
		nodesByLevel.clear();
		level = 0;
	}

	/**
	 * Same parsing rules as ApiResult: a bad expires becomes 0, and only "false" gives a false
	 * background.
	 */
	@Override
	protected ResultList createResult(String expires, String background) {
		long lExpires = 0;
		boolean bBackground;
		try {
			lExpires = Long.parseLong(expires);
		} catch (Exception e) {
		}
		bBackground = !"false".equalsIgnoreCase(background);
		return new ResultList(lExpires, bBackground);
	}

	@Override
	protected void onStartElement(String localName, Attributes attributes) {
		// At level 0 there is no open node, so elements directly under the root get no parent.
		XmlNode parent = (XmlNode) nodesByLevel.get(this.level);
		level++;

		XmlNode newNode = new XmlNode();
		newNode.name = localName;
		newNode.depth = getDepth();
		this.copyAttributes(newNode, attributes);
		nodesByLevel.put(level, newNode);
		if (null != parent) {
			parent.children.add(newNode);
		}
	}
	
	@Override
	protected void onEndElement(String localName) {
		// Example: for result containing a, which contains b, b closes at level 2 with parent a; a
		// then closes at level 1 with depth 1, gets a null parent and joins items.
		XmlNode temp = (XmlNode) nodesByLevel.remove(level);
		temp.text = getText();
		temp.parent = (XmlNode) nodesByLevel.get(level-1);
		level--;

		if (getDepth() == 1) {
			((ResultList)this.result).items.add(temp);
		}
	}


	/**
	 * Puts every attribute's local name and value into one map that the node's attributes list
	 * holds; an element without attributes adds nothing.
	 */
	private void copyAttributes(XmlNode node, Attributes attributes) {
		int length = attributes.getLength();
		HashMap temp = new HashMap();
		
		for (int i = 0; i < length; i++) {
			temp.put(attributes.getLocalName(i), attributes.getValue(i));
			node.attributes.add(temp);
		}
		
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}
}
