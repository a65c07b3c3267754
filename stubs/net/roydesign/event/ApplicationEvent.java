/*
 * Stand-in for the class of MRJAdapter, which can't be had here: an
 * application event that carries a file, such as a document to open.
 */
package net.roydesign.event;

import java.awt.event.ActionEvent;
import java.io.File;

public class ApplicationEvent extends ActionEvent
{
	private File file;

	public ApplicationEvent(Object source, File file) {
		super(source, ACTION_PERFORMED, null);
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
