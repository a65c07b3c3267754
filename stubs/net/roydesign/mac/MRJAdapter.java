/*
 * Stand-in for MRJAdapter, the Mac OS integration library, which can't be
 * had here. This machine is no Mac: no application event arrives, the menu
 * items that the Mac would provide are left to the program, and files keep
 * no creator and type codes.
 */
package net.roydesign.mac;

import java.awt.MenuBar;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class MRJAdapter
{
	private static Vector openDocumentListeners = new Vector();
	private static Vector aboutListeners = new Vector();
	private static Vector preferencesListeners = new Vector();
	private static Vector quitApplicationListeners = new Vector();
	private static MenuBar framelessMenuBar;

	private MRJAdapter() {}

	public static void addOpenDocumentListener(ActionListener l) {
		openDocumentListeners.addElement(l);
	}

	public static void addAboutListener(ActionListener l) {
		aboutListeners.addElement(l);
	}

	public static void addPreferencesListener(ActionListener l) {
		preferencesListeners.addElement(l);
	}

	public static void addQuitApplicationListener(ActionListener l) {
		quitApplicationListeners.addElement(l);
	}

	public static boolean isAboutAutomaticallyPresent() {
		return false;
	}

	public static boolean isPreferencesAutomaticallyPresent() {
		return false;
	}

	public static boolean isQuitAutomaticallyPresent() {
		return false;
	}

	/**
	 * Keeps the menu bar shown when no window is open; only the Mac shows it
	 */
	public static void setFramelessMenuBar(MenuBar menuBar) {
		framelessMenuBar = menuBar;
	}

	public static String getFileCreator(File file) throws IOException {
		return "";
	}

	public static String getFileType(File file) throws IOException {
		return "";
	}

	public static void setFileCreatorAndType(File file, String creator,
			String type) throws IOException {}

	/**
	 * Finds a Mac OS special folder; there is none on this machine
	 */
	public static File findFolder(short domain, int type, boolean create)
			throws FileNotFoundException {
		throw new FileNotFoundException("No Mac OS folders on this machine");
	}
}
