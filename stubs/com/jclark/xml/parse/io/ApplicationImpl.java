/*
 * Stand-in for the class of James Clark's XP parser, which can't be had
 * here: the callback that ParserImpl calls, doing nothing until overridden.
 */
package com.jclark.xml.parse.io;

import java.io.IOException;

import com.jclark.xml.parse.StartElementEvent;

public class ApplicationImpl
{
	public void startElement(StartElementEvent event) throws IOException {}
}
