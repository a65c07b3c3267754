/*
 * Builds the application's AWT menu bar with localized labels and keyboard shortcuts, and sends
 * each menu choice to a static Controller method. One shared listener finds the chosen item by
 * object identity. Window-specific actions also pass the frame that owns the bar. The Quit,
 * Preferences and Help/About items are created only when MRJAdapter reports that the platform does
 * not already supply them, so those fields stay null otherwise. The fields are public so an owning
 * window can enable or disable items after construction, as PreferencesFrame does with Save, Save
 * As and the Draw menu.
 */
package net.roydesign.luckofthedraw.view;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

import net.roydesign.luckofthedraw.Controller;
import net.roydesign.luckofthedraw.LuckOfTheDraw;
import net.roydesign.mac.MRJAdapter;
import net.roydesign.util.Resource;

/**
 * Each window that wants menus creates its own instance, so every item and listener here belongs
 * to one frame.
 */
public class MenuBar extends java.awt.MenuBar {
	/**
	 * Public so the owning frame can reach individual items and menus, for example to disable
	 * them.
	 */
	public Menu fileMenu;
	public MenuItem fileNewDraw;
	public MenuItem fileOpenDraw;
	public MenuItem fileCloseWindow;
	public MenuItem fileSave;
	public MenuItem fileSaveAs;
	/**
	 * Stays null when MRJAdapter.isQuitAutomaticallyPresent() is true, so callers must check for
	 * null before using it.
	 */
	public MenuItem fileQuit;
	public Menu editMenu;
	public MenuItem editCut;
	public MenuItem editCopy;
	public MenuItem editPaste;
	public MenuItem editClear;
	public MenuItem editSelectAll;
	/**
	 * Stays null when the platform already provides a Preferences item; see the check in the
	 * constructor.
	 */
	public MenuItem editPreferences;
	public Menu drawMenu;
	public MenuItem drawDrawSettings;
	public MenuItem drawDrawEntries;
	public MenuItem drawCreateEntries;
	public MenuItem drawImportEntriesFile;
	public MenuItem drawRegisterEntries;
	public MenuItem drawReset;
	public MenuItem drawChooseImage;
	public MenuItem drawClearImage;
	public Menu importEntriesFileMenu;
	/**
	 * Items of the encoding submenu under the Draw menu; each one passes a fixed encoding name to
	 * Controller.doImportEntriesFile.
	 */
	public MenuItem importEntriesFileAsMacRoman;
	public MenuItem importEntriesFileAsCp1252;
	public MenuItem importEntriesFileAsISO88591;
	public MenuItem importEntriesFileAsUTF8;
	public MenuItem importEntriesFileAsUTF16;
	/**
	 * Both fields stay null when MRJAdapter reports an automatic About item, because the whole
	 * Help menu is then skipped.
	 */
	public Menu helpMenu;
	public MenuItem helpAbout;


	public MenuBar() {
		// A single listener serves every item. Adding a new item means creating it, registering
		// this listener and adding a branch below, or its choice is silently ignored.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Items are compared with == against the fields, so a field left null (Quit,
				// Preferences, About) can never match a real event source.
				Object src = e.getSource();

				if (src == fileNewDraw) {
					Controller.doNewDraw();
				}
				else if (src == fileOpenDraw) {
					// getParent() is the frame the bar was installed on with setMenuBar. The cast
					// assumes that frame is a JFrame and throws ClassCastException otherwise;
					// before installation it passes null.
					Controller.doOpenDraw((JFrame)getParent());
				}
				else if (src == fileCloseWindow) {
					Controller.doCloseWindow((JFrame)getParent());
				}
				else if (src == fileSave) {
					Controller.doSave((JFrame)getParent());
				}
				else if (src == fileSaveAs) {
					Controller.doSaveAs((JFrame)getParent());
				}
				else if (src == fileQuit) {
					Controller.doQuit();
				}

				else if (src == editCut) {
					Controller.doCut();
				}
				else if (src == editCopy) {
					Controller.doCopy();
				}
				else if (src == editPaste) {
					Controller.doPaste();
				}
				else if (src == editClear) {
					Controller.doClear();
				}
				else if (src == editSelectAll) {
					Controller.doSelectAll();
				}
				else if (src == editPreferences) {
					Controller.doPreferences();
				}

				else if (src == drawDrawSettings) {
					Controller.doDrawSettings((JFrame)getParent());
				}
				else if (src == drawDrawEntries) {
					Controller.doDrawEntries((JFrame)getParent());
				}
				else if (src == drawCreateEntries) {
					Controller.doCreateEntries((JFrame)getParent());
				}
				else if (src == drawImportEntriesFile) {
					// The plain import item calls the one-argument overload with no encoding; how
					// the file's encoding is then chosen is left to Controller.
					Controller.doImportEntriesFile((JFrame)getParent());
				}
				else if (src == drawRegisterEntries) {
					Controller.doRegisterEntries((JFrame)getParent());
				}
				else if (src == drawReset) {
					Controller.doReset((JFrame)getParent());
				}
				else if (src == drawChooseImage) {
					Controller.doChooseImage((JFrame)getParent());
				}
				else if (src == drawClearImage) {
					Controller.doClearImage((JFrame)getParent());
				}

				else if (src == importEntriesFileAsMacRoman) {
					// The encoding is passed as a plain name string. These five branches are the
					// only places the names appear, so each one must stay paired with its submenu
					// item.
					Controller.doImportEntriesFile((JFrame)getParent(), "MacRoman");
				}
				else if (src == importEntriesFileAsCp1252) {
					Controller.doImportEntriesFile((JFrame)getParent(), "Cp1252");
				}
				else if (src == importEntriesFileAsISO88591) {
					Controller.doImportEntriesFile((JFrame)getParent(), "ISO8859_1");
				}
				else if (src == importEntriesFileAsUTF8) {
					Controller.doImportEntriesFile((JFrame)getParent(), "UTF8");
				}
				else if (src == importEntriesFileAsUTF16) {
					Controller.doImportEntriesFile((JFrame)getParent(), "UTF-16");
				}

				else if (src == helpAbout) {
					Controller.doAbout();
				}
			}
		};

		// "File" menu
		fileMenu = new Menu(Resource.getLocalizedString("file"));
		// Menus appear left to right in the order they are added, so moving these blocks reorders
		// the bar.
		add(fileMenu);

		// MenuShortcut without the shift flag binds the platform's menu accelerator (Command on
		// Mac, Ctrl elsewhere) plus the key, here N.
		fileNewDraw = new MenuItem(Resource.getLocalizedString("file_new_draw"), new MenuShortcut(KeyEvent.VK_N));
		fileNewDraw.addActionListener(l);
		fileMenu.add(fileNewDraw);

		fileOpenDraw = new MenuItem(Resource.getLocalizedString("file_open_draw"), new MenuShortcut(KeyEvent.VK_O));
		fileOpenDraw.addActionListener(l);
		fileMenu.add(fileOpenDraw);

		fileMenu.addSeparator();
		fileCloseWindow = new MenuItem(Resource.getLocalizedString("file_close_window"), new MenuShortcut(KeyEvent.VK_W));
		fileCloseWindow.addActionListener(l);
		fileMenu.add(fileCloseWindow);

		fileMenu.addSeparator();
		fileSave = new MenuItem(Resource.getLocalizedString("file_save"), new MenuShortcut(KeyEvent.VK_S));
		fileSave.addActionListener(l);
		fileMenu.add(fileSave);

		// Save As has no shortcut.
		fileSaveAs = new MenuItem(Resource.getLocalizedString("file_save_as"));
		fileSaveAs.addActionListener(l);
		fileMenu.add(fileSaveAs);

		// On platforms that put Quit in the application menu, the separator and the item are
		// skipped together so the File menu does not end with a stray separator.
		if (! MRJAdapter.isQuitAutomaticallyPresent()) {
			fileMenu.addSeparator();
			fileQuit = new MenuItem(Resource.getLocalizedString("file_quit"), new MenuShortcut(KeyEvent.VK_Q));
			fileQuit.addActionListener(l);
			fileMenu.add(fileQuit);
		}

		// "Edit" menu
		editMenu = new Menu(Resource.getLocalizedString("edit"));
		add(editMenu);

		editCut = new MenuItem(Resource.getLocalizedString("edit_cut"), new MenuShortcut(KeyEvent.VK_X));
		editCut.addActionListener(l);
		editMenu.add(editCut);

		editCopy = new MenuItem(Resource.getLocalizedString("edit_copy"), new MenuShortcut(KeyEvent.VK_C));
		editCopy.addActionListener(l);
		editMenu.add(editCopy);

		editPaste = new MenuItem(Resource.getLocalizedString("edit_paste"), new MenuShortcut(KeyEvent.VK_V));
		editPaste.addActionListener(l);
		editMenu.add(editPaste);

		editClear = new MenuItem(Resource.getLocalizedString("edit_clear"));
		editClear.addActionListener(l);
		editMenu.add(editClear);

		editSelectAll = new MenuItem(Resource.getLocalizedString("edit_select_all"), new MenuShortcut(KeyEvent.VK_A));
		editSelectAll.addActionListener(l);
		editMenu.add(editSelectAll);

		if (! MRJAdapter.isPreferencesAutomaticallyPresent()) {
			editMenu.addSeparator();
			// VK_COMMA gives the accelerator-plus-comma shortcut that is conventional for
			// Preferences.
			editPreferences = new MenuItem(Resource.getLocalizedString("edit_preferences"), new MenuShortcut(KeyEvent.VK_COMMA));
			editPreferences.addActionListener(l);
			editMenu.add(editPreferences);
		}

		// Draw menu
		drawMenu = new Menu(Resource.getLocalizedString("draw"));
		add(drawMenu);

		// The digit shortcuts 1 and 2 select the two views of a draw.
		drawDrawSettings = new MenuItem(Resource.getLocalizedString("draw_draw_settings"), new MenuShortcut(KeyEvent.VK_1));
		drawDrawSettings.addActionListener(l);
		drawMenu.add(drawDrawSettings);

		drawDrawEntries = new MenuItem(Resource.getLocalizedString("draw_draw_entries"), new MenuShortcut(KeyEvent.VK_2));
		drawDrawEntries.addActionListener(l);
		drawMenu.add(drawDrawEntries);

		drawMenu.addSeparator();
		drawCreateEntries = new MenuItem(Resource.getLocalizedString("draw_create_entries"), new MenuShortcut(KeyEvent.VK_E));
		drawCreateEntries.addActionListener(l);
		drawMenu.add(drawCreateEntries);

		// The plain import item and the encoding submenu below it both stay in the menu, giving a
		// default import and an explicit-encoding import.
		drawImportEntriesFile = new MenuItem(Resource.getLocalizedString("draw_import_entries_file"), new MenuShortcut(KeyEvent.VK_I));
		drawImportEntriesFile.addActionListener(l);
		drawMenu.add(drawImportEntriesFile);

		importEntriesFileMenu = new Menu(Resource.getLocalizedString("import_entries_file"));
		// Adding a Menu to a Menu makes it a cascading submenu.
		drawMenu.add(importEntriesFileMenu);

		importEntriesFileAsMacRoman = new MenuItem(Resource.getLocalizedString("import_entries_file_as_macroman"));
		importEntriesFileAsMacRoman.addActionListener(l);
		importEntriesFileMenu.add(importEntriesFileAsMacRoman);

		importEntriesFileAsCp1252 = new MenuItem(Resource.getLocalizedString("import_entries_file_as_cp1252"));
		importEntriesFileAsCp1252.addActionListener(l);
		importEntriesFileMenu.add(importEntriesFileAsCp1252);

		importEntriesFileAsISO88591 = new MenuItem(Resource.getLocalizedString("import_entries_file_as_iso88591"));
		importEntriesFileAsISO88591.addActionListener(l);
		importEntriesFileMenu.add(importEntriesFileAsISO88591);

		importEntriesFileAsUTF8 = new MenuItem(Resource.getLocalizedString("import_entries_file_as_utf8"));
		importEntriesFileAsUTF8.addActionListener(l);
		importEntriesFileMenu.add(importEntriesFileAsUTF8);

		importEntriesFileAsUTF16 = new MenuItem(Resource.getLocalizedString("import_entries_file_as_utf16"));
		importEntriesFileAsUTF16.addActionListener(l);
		importEntriesFileMenu.add(importEntriesFileAsUTF16);

		drawMenu.addSeparator();
		drawRegisterEntries = new MenuItem(Resource.getLocalizedString("draw_register_entries"), new MenuShortcut(KeyEvent.VK_R));
		drawRegisterEntries.addActionListener(l);
		drawMenu.add(drawRegisterEntries);

		drawMenu.addSeparator();
		// Reset has no shortcut, so it can only be chosen from the menu.
		drawReset = new MenuItem(Resource.getLocalizedString("draw_reset"));
		drawReset.addActionListener(l);
		drawMenu.add(drawReset);

		drawMenu.addSeparator();
		drawChooseImage = new MenuItem(Resource.getLocalizedString("draw_choose_image"));
		drawChooseImage.addActionListener(l);
		drawMenu.add(drawChooseImage);

		drawClearImage = new MenuItem(Resource.getLocalizedString("draw_clear_image"));
		drawClearImage.addActionListener(l);
		drawMenu.add(drawClearImage);

		// The Help menu holds only About, so the whole menu is built only when the platform does
		// not supply About itself.
		if (! MRJAdapter.isAboutAutomaticallyPresent()) {
			// "Help" menu
			helpMenu = new Menu(Resource.getLocalizedString("help"));
			add(helpMenu);
			// setHelpMenu marks this menu as the help menu, which some platforms place specially,
			// for example at the far right.
			setHelpMenu(helpMenu);

			// The application name is passed as an argument to the localized "help_about" string
			// so the label can include it.
			helpAbout = new MenuItem(Resource.getLocalizedString("help_about", LuckOfTheDraw.getName()));
			helpAbout.addActionListener(l);
			helpMenu.add(helpAbout);
		}
	}
}
