/*
 * Starts the application and holds its shared state: the version and the preferences. When the
 * class loads, a static block registers the application-event listeners, which pass open, about,
 * preferences and quit requests to Controller. The constructor loads the saved preferences and
 * applies their locale before loading the localized strings. It then installs a menu bar with its
 * window and draw items disabled and opens an empty draw. quit saves the preferences and then
 * exits, even when saving fails.
 */
package net.roydesign.luckofthedraw;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.UIManager;

import net.roydesign.event.ApplicationEvent;
import net.roydesign.luckofthedraw.model.Preferences;
import net.roydesign.luckofthedraw.view.MenuBar;
import net.roydesign.mac.MRJAdapter;
import net.roydesign.util.Resource;
import net.roydesign.util.Version;

/**
 * Luck of the Draw, a program for running prize draws
 *
 */
public class LuckOfTheDraw
{
	public static final String CREATOR_CODE = "LotD";
	private static Version version;
	private static Preferences preferences;
	
	private LuckOfTheDraw() {
		// Both fields are set only here, so getVersion and getPreferences return null until main
		// has built the instance.
		version = new Version(1, 0, 1);
		
		preferences = new Preferences("Luck of the Draw Preferences");
		// On first launch there is no preferences file yet, so the defaults are used. A failed
		// load is printed and the defaults are kept.
		if (preferences.fileExists()) {
			try {
				preferences.load();
			} catch (IOException ex) {
				System.out.println(ex);
			}
		}
		
		Locale loc = preferences.getLocale();
		// Setting the default locale before loading the bundle on the next line lets the localized
		// strings follow the saved language.
		if (loc != null) Locale.setDefault(loc);
		
		Resource.loadStringBundle("net.roydesign.luckofthedraw.i18n", "Strings");
		
		// This bar is installed as the frameless menu bar, so items that need a window or a draw
		// start disabled.
		MenuBar mb = new MenuBar();
		mb.fileCloseWindow.setEnabled(false);
		mb.fileSave.setEnabled(false);
		mb.fileSaveAs.setEnabled(false);
		if (MRJAdapter.isPreferencesAutomaticallyPresent()) {
			mb.editMenu.setEnabled(false);
		} else {
			// Disable only the editing items, keeping the menu itself enabled
			mb.editCut.setEnabled(false);
			mb.editCopy.setEnabled(false);
			mb.editPaste.setEnabled(false);
			mb.editClear.setEnabled(false);
			mb.editSelectAll.setEnabled(false);
		}
		mb.drawMenu.setEnabled(false);
		MRJAdapter.setFramelessMenuBar(mb);
		
		Controller.doNewDraw();
	}
	
	public static String getName() {
		return Resource.getLocalizedString("application_name");
	}
	
	public static Version getVersion() {
		return version;
	}
	
	public static Preferences getPreferences() {
		return preferences;
	}
	
	public static void quit() {
		try {
			preferences.save();
		} catch (IOException ex) {
			System.out.println(ex);
		}
		// Exits even if the preferences could not be saved.
		System.exit(0);
	}
	
	public static void main(String[] args) {
		try {
			// Any failure to set the system look and feel is ignored, and the default one is kept.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex){}

		new LuckOfTheDraw();
	}
	
	static {
		// Runs when the class is loaded, before main, so application events that arrive early are
		// already handled.
		MRJAdapter.addOpenDocumentListener(new OpenDocumentListener());
		MRJAdapter.addAboutListener(new AboutListener());
		MRJAdapter.addPreferencesListener(new PreferencesListener());
		MRJAdapter.addQuitApplicationListener(new QuitListener());
	}
	
	private static class OpenDocumentListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			File file = ((ApplicationEvent)e).getFile();
			Controller.doOpenDraw(file);
		}
	}
	
	private static class AboutListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Controller.doAbout();
		}
	}
	
	private static class PreferencesListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Controller.doPreferences();
		}
	}

	private static class QuitListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Controller.doQuit();
		}
	}
}
