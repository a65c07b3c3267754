/*
 * Stand-in for the class of James Clark's XP parser, which can't be had
 * here: only what Luck of the Draw calls. It opens a file for ParserImpl.
 */
package com.jclark.xml.parse;

import java.io.FileInputStream;
import java.io.IOException;

public class EntityManagerImpl
{
	private EntityManagerImpl() {}

	public static OpenEntity openFile(String name) throws IOException {
		return new OpenEntity(new FileInputStream(name));
	}
}
