/*
 * Stand-in for the class of James Clark's XP parser, which can't be had
 * here: the start tag of an element, with its attributes.
 */
package com.jclark.xml.parse;

import org.xml.sax.Attributes;

public class StartElementEvent
{
	private final String name;
	private final Attributes attributes;

	public StartElementEvent(String name, Attributes attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the value of the named attribute, or null when the element
	 * has none
	 */
	public String getAttributeValue(String name) {
		return attributes.getValue(name);
	}
}
