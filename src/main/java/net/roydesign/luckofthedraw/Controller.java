/*
 * Static entry points that menu items and application events call to act on draws and windows,
 * with no instance state apart from the about box and preferences frame it caches. Each action
 * that needs a draw checks that the owner is a DrawFrame and silently does nothing otherwise. File
 * choices go through AWT FileDialogs, where a null file means the user cancelled. Save paths share
 * one rule: a draw with no file goes through save-as, and every IOException ends in showSaveError.
 * Entry imports parse tab-separated lines, clean both fields, and add them to the draw.
 */
package net.roydesign.luckofthedraw;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.KeyboardFocusManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.roydesign.luckofthedraw.model.Draw;
import net.roydesign.luckofthedraw.model.Entry;
import net.roydesign.luckofthedraw.view.AboutBox;
import net.roydesign.luckofthedraw.view.CreateEntriesDialog;
import net.roydesign.luckofthedraw.view.DrawFrame;
import net.roydesign.luckofthedraw.view.EntriesDialog;
import net.roydesign.luckofthedraw.view.PreferencesFrame;
import net.roydesign.luckofthedraw.view.RegisterEntriesDialog;
import net.roydesign.luckofthedraw.view.SettingsDialog;
import net.roydesign.mac.MRJAdapter;
import net.roydesign.util.Resource;

/**
 * Controller that handles user actions.
 *
 */
public class Controller
{
	/**
	 * Created on first use and then reused, so repeated About commands show the same window.
	 */
	private static AboutBox aboutBox;
	private static PreferencesFrame preferencesFrame;
	
	private Controller(){}
	
	public static void doAbout() {
		if (aboutBox == null) aboutBox = new AboutBox();
		aboutBox.show();
	}
	
	public static void doNewDraw() {
		new DrawFrame(new Draw()).show();
	}
	
	/**
	 * Uses the front draw frame as owner, so an empty, unsaved front draw can be replaced instead
	 * of opening a second window.
	 */
	public static void doOpenDraw(File file) {
		doOpenDraw(DrawFrame.getFrontInstance(), file);
	}
	
	public static void doOpenDraw(JFrame owner) {
		FileDialog dialog = new FileDialog(owner, "", FileDialog.LOAD);
		dialog.setFilenameFilter(new DrawDocumentFilter());
		dialog.show();
		// A null file means the dialog was cancelled.
		if (dialog.getFile() == null) return;
		doOpenDraw(owner, new File(dialog.getDirectory(), dialog.getFile()));
	}
	
	public static void doOpenDraw(JFrame owner, File file) {
		try {
			// The file is loaded into a fresh Draw before any frame is chosen, so a failed load
			// leaves the owner's draw untouched and only shows the error.
			Draw draw = new Draw();
			draw.load(file);
			// Reuse the frame if it shows an untouched, unsaved draw
			if ((! (owner instanceof DrawFrame))
				 || ((DrawFrame)owner).getDraw().getFile() != null
				 || ((DrawFrame)owner).getDraw().isModified())
			{
				new DrawFrame(draw).show();
			} else {
				((DrawFrame)owner).setDraw(draw);
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(owner,
				Resource.getLocalizedString("open_error_message", ex.getMessage()),
				null, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Returns true only when the window was disposed. A modified draw asks Save, Don't Save or
	 * Cancel. Cancel or closing the prompt keeps the window. Don't Save disposes it without
	 * saving. Frames other than draws, preferences or the about box are never closed here.
	 */
	public static boolean doCloseWindow(JFrame owner) {
		if (owner instanceof DrawFrame) {
			Draw draw = ((DrawFrame)owner).getDraw();
			if (draw.isModified()) {
				int retval = JOptionPane.showOptionDialog(null,
							Resource.getLocalizedString("save_on_close_prompt"),
							null,
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							new String[] {Resource.getLocalizedString("save"), Resource.getLocalizedString("dont_save"), Resource.getLocalizedString("cancel")},
							Resource.getLocalizedString("save"));
				if (retval == JOptionPane.CANCEL_OPTION
					|| retval == JOptionPane.CLOSED_OPTION) return false;
				if (retval == JOptionPane.YES_OPTION) {
					// A draw with no file must go through the save-as dialog, which the user may
					// cancel.
					if (draw.getFile() != null)
					{
						try {
							draw.save();
						} catch (IOException ex) {
							showSaveError(owner, ex);
						}
					} else doSaveAs(owner);
					// The save was cancelled or failed: keep the window
					if (draw.isModified()) return false;
					
				}
			}
			owner.dispose();
		} else {
			if (! (owner instanceof PreferencesFrame
						   || owner instanceof AboutBox)) return false;
			owner.dispose();
		}
		return true;
	}
	
	/**
	 * Does nothing for non-draw windows. A draw that has never been saved falls back to the
	 * save-as dialog.
	 */
	public static void doSave(JFrame owner) {
		if (owner instanceof DrawFrame) {
			Draw draw = ((DrawFrame)owner).getDraw();
			if (draw.getFile() != null) {
				try {
					draw.save();
				} catch (IOException ex) {
					showSaveError(owner, ex);
				}
			} else doSaveAs(owner);
		}
	}
	
	public static void doSaveAs(JFrame owner) {
		if (owner instanceof DrawFrame) {
			FileDialog dialog = new FileDialog(owner, "", FileDialog.SAVE);
			// Proposes the window title plus the draw extension as the file name.
			dialog.setFile(owner.getTitle() + "." + Draw.FILENAME_EXTENSION);
			dialog.show();
			if (dialog.getFile() == null) return;
			File file = new File(dialog.getDirectory(), dialog.getFile());	
			try {
				Draw draw = ((DrawFrame)owner).getDraw();
				draw.saveAs(file);
			} catch (IOException ex) {
				showSaveError(owner, ex);
			}
		}
	}
	
	/**
	 * Tries to close every draw frame, walking from the last index down. The first window that
	 * refuses, for example because the user cancels, stops the quit and leaves the remaining
	 * windows open. The application exits only after all of them have closed.
	 */
	public static void doQuit() {
		DrawFrame[] instances = DrawFrame.getInstances();
		for (int i = instances.length - 1; i >= 0; i--) {
			if (! doCloseWindow(instances[i])) return;
		}
		LuckOfTheDraw.quit();
	}
	
	/**
	 * Each edit action acts only on a focused text component and otherwise does nothing.
	 */
	public static void doCut() {
		JTextComponent text = getFocusedTextComponent();
		if (text != null) text.cut();
	}
	
	public static void doCopy() {
		JTextComponent text = getFocusedTextComponent();
		if (text != null) text.copy();
	}
	
	public static void doPaste() {
		JTextComponent text = getFocusedTextComponent();
		if (text != null) text.paste();
	}
	
	public static void doClear() {
		JTextComponent text = getFocusedTextComponent();
		// Deletes the selection without touching the clipboard.
		if (text != null) text.replaceSelection("");
	}
	
	public static void doSelectAll() {
		JTextComponent text = getFocusedTextComponent();
		if (text != null) text.selectAll();
	}
	
	/**
	 * Returns the text component that has the keyboard focus, if any
	 */
	private static JTextComponent getFocusedTextComponent() {
		// The permanent focus owner is unaffected by temporary focus changes, such as an open
		// menu, so the text field the user was editing is still found.
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		return (c instanceof JTextComponent) ? (JTextComponent)c : null;
	}
	
	public static void doPreferences() {
		if (preferencesFrame == null) preferencesFrame = new PreferencesFrame();
		preferencesFrame.show();
	}
	
	public static void doDrawSettings(JFrame owner) {
		if (owner instanceof DrawFrame) {
			DrawFrame drawFrame = (DrawFrame) owner;
			new SettingsDialog(drawFrame, drawFrame.getDraw()).show();
		}
	}
	
	public static void doDrawEntries(JFrame owner) {
		if (owner instanceof DrawFrame) {
			DrawFrame drawFrame = (DrawFrame) owner;
			new EntriesDialog(drawFrame, drawFrame.getDraw()).show();
		}
	}
	
	public static void doImportEntriesFile(JFrame owner) {
		if (owner instanceof DrawFrame) {
			DrawFrame drawFrame = (DrawFrame) owner;
			doImportEntriesFile(drawFrame, drawFrame.getDraw(), null);
		}
	}

	public static void doImportEntriesFile(JFrame owner, String encoding) {
		if (owner instanceof DrawFrame) {
			DrawFrame drawFrame = (DrawFrame) owner;
			doImportEntriesFile(drawFrame, drawFrame.getDraw(), encoding);
		}
	}

	
	public static void doImportEntriesFile(JFrame owner, Draw draw) {
		doImportEntriesFile(owner, draw, null);
	}
	
	/**
	 * A null encoding reads with the platform default charset. An unsupported encoding name raises
	 * an IOException, which is printed. If reading fails partway, the entries added so far stay in
	 * the draw and no auto-save happens.
	 */
	private static void doImportEntriesFile(JFrame owner, Draw draw, String encoding) {
		FileDialog dialog = new FileDialog(owner, "", FileDialog.LOAD);
		dialog.show();
		if (dialog.getFile() == null) return;
		BufferedReader reader = null;
		try {
			File file = new File(dialog.getDirectory(), dialog.getFile());
			if (encoding != null) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
			} else {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			}
			String line;
			// Each line holds a number and a name separated by a tab
			while ((line = reader.readLine()) != null) {
				int tabIndex = line.indexOf('\t');
				// Lines without a tab are skipped.
				if (tabIndex == -1) continue;
				String number = line.substring(0, tabIndex).trim();
				String validNumber = validateNumber(number);
				String name = line.substring(tabIndex + 1).trim();
				String validName = validateName(name);
				// Cleaning can make two different raw numbers equal, for example "1-2" and "12",
				// so the draw may reject the second one as a duplicate. Such entries are only
				// logged.
				if (! draw.addEntry(new Entry(validNumber, validName))) {
					System.out.println("Duplicate entry after number validation: " + number + " (" + name + ")");
				}
			}
			// Auto-save runs once, after the whole file is read, and only for a draw that already
			// has a file.
			if (draw.isSavingAutomatically() && draw.getFile() != null)
			{
				try {
					draw.save();
				} catch (IOException ex) {
					showSaveError(owner, ex);
				}
			}
		} catch (FileNotFoundException ex) {
			System.out.println(ex);
		} catch (IOException ex) {
			System.out.println(ex);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException ex) {
				System.out.println(ex);
			}
		}
	}
	
	/**
	 * Keeps only the digits. The array is copied only once the first non-digit appears. For
	 * example, "12-34" hits '-' at index 2, so "12" is copied with j=2, then '3' and '4' are
	 * appended, giving "1234". An input made only of digits is returned as is.
	 */
	private static String validateNumber(String number) {
		char[] chars = number.toCharArray();
		for (int i= 0; i < chars.length; i++) {
			if (! Character.isDigit(chars[i])) {
				char[] newChars = new char[chars.length];
				System.arraycopy(chars, 0, newChars, 0, i);
				int j = i;
				for (i++; i < chars.length; i++) {
					if (Character.isDigit(chars[i])) {
						newChars[j] = chars[i];
						j++;
					}
				}
				return new String(newChars, 0, j);
			}
		}
		return number;
	}
	
	/**
	 * Removes ISO control characters in the same way as validateNumber. A second tab in the name
	 * field, as in "Ann\tLee", gives "AnnLee".
	 */
	private static String validateName(String name) {
		char[] chars = name.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (Character.isISOControl(chars[i])) {
				char[] newChars = new char[chars.length];
				System.arraycopy(chars, 0, newChars, 0, i);
				int j = i;
				for (i++; i < chars.length; i++) {
					if (! Character.isISOControl(chars[i])) {
						newChars[j] = chars[i];
						j++;
					}
				}
				return new String(newChars, 0, j);
			}
		}
		return name;
	}
	
	public static void doCreateEntries(JFrame owner) {
		if (owner instanceof DrawFrame) {
			DrawFrame drawFrame = (DrawFrame) owner;
			doCreateEntries(drawFrame, drawFrame.getDraw());
		}
	}
	
	public static void doCreateEntries(JFrame owner, Draw draw) {
		new CreateEntriesDialog(owner, draw).show();
	}
	
	public static void doRegisterEntries(JFrame owner) {
		if (owner instanceof DrawFrame) {
			DrawFrame drawFrame = (DrawFrame) owner;
			doRegisterEntries(drawFrame, drawFrame.getDraw());
		}
	}
	
	public static void doRegisterEntries(JFrame owner, Draw draw) {
		new RegisterEntriesDialog(owner, draw).show();
	}
	
	public static void doReset(JFrame owner) {
		if (owner instanceof DrawFrame) {
			DrawFrame drawFrame = (DrawFrame) owner;
			doReset(drawFrame, drawFrame.getDraw());
		}
	}
	
	/**
	 * Only the first button ("remove", which maps to YES_OPTION) clears the winners. Choosing the
	 * other button or closing the prompt leaves them as they are.
	 */
	public static void doReset(JFrame owner, Draw draw) {
		int retval = JOptionPane.showOptionDialog(null,
					Resource.getLocalizedString("reset_prompt"),
					null,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					new String[] {Resource.getLocalizedString("remove"), Resource.getLocalizedString("dont_remove")},
					Resource.getLocalizedString("remove"));
		if (retval == JOptionPane.YES_OPTION) draw.clearWinners();
	}
	
	public static void doChooseImage(JFrame owner) {
		if (owner instanceof DrawFrame) {
			FileDialog dialog = new FileDialog(owner, "", FileDialog.LOAD);
			dialog.setFilenameFilter(new ImageFileFilter());
			dialog.show();
			if (dialog.getFile() == null) return;
			File file = new File(dialog.getDirectory(), dialog.getFile());
			Draw draw = ((DrawFrame)owner).getDraw();
			// The image file is changed in memory even when no save follows.
			draw.setImageFile(file);
			if (draw.isSavingAutomatically() && draw.getFile() != null) {
				try {
					draw.save();
				} catch (IOException ex) {
					showSaveError(owner, ex);
				}
			}
		}
	}
	
	public static void doClearImage(JFrame owner) {
		if (owner instanceof DrawFrame) {
			Draw draw = ((DrawFrame)owner).getDraw();
			// A null image file removes the draw's image.
			draw.setImageFile(null);
			if (draw.isSavingAutomatically() && draw.getFile() != null) {
				try {
					draw.save();
				} catch (IOException ex) {
					showSaveError(owner, ex);
				}
			}
		}
	}
	
	/**
	 * Tells the user that the draw could not be saved. The message is shown
	 * on the event thread, so the draw's thread may call this too.
	 */
	public static void showSaveError(final Component owner, final IOException ex) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(owner,
					Resource.getLocalizedString("save_error_message", ex.getMessage()),
					null, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
	
	/**
	 * Accepts names ending in ".tir" in any case, or files whose creator and type codes match the
	 * application's and the draw's. Files whose codes cannot be read are rejected.
	 */
	private static class DrawDocumentFilter implements FilenameFilter {
		private final String DOT_TIR = ".tir";
		
		public boolean accept(File dir, String name) {
			try {
				if (name.toLowerCase().endsWith(DOT_TIR)) return true;
				File file = new File(dir, name);
				return MRJAdapter.getFileCreator(file).equals(LuckOfTheDraw.CREATOR_CODE)
						 && MRJAdapter.getFileType(file).equals(Draw.FILE_TYPE_CODE);
			} catch (IOException ex) {
				return false;
			}
		}
	}
	
	private static class ImageFileFilter implements FilenameFilter {
		/**
		 * PNG names are accepted only when the java.version string does not start with "1.1".
		 */
		private final boolean isJava2 = ! System.getProperty("java.version").startsWith("1.1");
		
		public boolean accept(File dir, String name) {
			try {
				String lcName = name.toLowerCase();
				if (lcName.endsWith(".gif") || lcName.endsWith(".jpg")) return true;
				if (isJava2 && lcName.endsWith(".png")) return true;
				File file = new File(dir, name);
				String t = MRJAdapter.getFileType(file);
				// Files without a matching extension are accepted by their file type code instead.
				// If that code cannot be read, the file is rejected.
				return t.equals("GIFf") || t.equals("JPEG");
			} catch (IOException ex) {
				return false;
			}
		}
	}
}
