/*
 * Stand-in for the class of James Clark's XP parser, which can't be had
 * here. It hands the parsing on to the JDK's SAX parser and passes each
 * start tag to the application; a malformed document is an IOException.
 */
package com.jclark.xml.parse.io;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.jclark.xml.parse.OpenEntity;
import com.jclark.xml.parse.StartElementEvent;

public class ParserImpl
{
	private ApplicationImpl application = new ApplicationImpl();

	public void setApplication(ApplicationImpl application) {
		this.application = application;
	}

	public void parseDocument(OpenEntity entity) throws IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(entity.getInputStream(),
				new DefaultHandler() {
					public void startElement(String uri, String localName,
							String qName, Attributes attributes) throws SAXException {
						try {
							application.startElement(new StartElementEvent(qName, attributes));
						} catch (IOException ex) {
							throw new SAXException(ex);
						}
					}
				});
		} catch (SAXException ex) {
			if (ex.getException() instanceof IOException) throw (IOException)ex.getException();
			throw new IOException(ex.getMessage(), ex);
		} catch (ParserConfigurationException ex) {
			throw new IOException(ex.getMessage(), ex);
		} finally {
			entity.getInputStream().close();
		}
	}
}
