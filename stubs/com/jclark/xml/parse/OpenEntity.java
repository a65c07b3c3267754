/*
 * Stand-in for the class of James Clark's XP parser, which can't be had
 * here: an opened document, ready to be parsed.
 */
package com.jclark.xml.parse;

import java.io.InputStream;

public class OpenEntity
{
	private final InputStream inputStream;

	public OpenEntity(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
