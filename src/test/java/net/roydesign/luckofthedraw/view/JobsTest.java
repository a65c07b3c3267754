/*
 * Drives the running program through its menus, buttons and dialogs, with one test for each job,
 * and checks the windows, the Draw model and the files written. Every test shares the one program
 * that Program.start launches, so windows, focus and preference changes left by one test carry
 * into later ones. The main method is a separate program: the quit test runs it in a child JVM
 * because quitting ends the process. Files are written into the working directory.
 */
package net.roydesign.luckofthedraw.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.roydesign.luckofthedraw.LuckOfTheDraw;
import net.roydesign.luckofthedraw.model.Draw;
import net.roydesign.luckofthedraw.model.Entry;
import net.roydesign.luckofthedraw.model.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

import static net.roydesign.luckofthedraw.view.Program.*;
import static org.junit.Assert.*;

/**
 * One test for each job of Luck of the Draw, started by LuckOfTheDraw.main
 */
public class JobsTest
{
	@BeforeClass
	public static void startProgram() throws Exception {
		// Program.start returns at once after its first call, so this class and RulesTest run
		// against the same program.
		start();
	}

	/**
	 * The arguments must come in pairs of number then name; entries are added on the event thread
	 * because the draw's windows react to them.
	 */
	static DrawFrame drawWith(String... numbersAndNames) throws Exception {
		DrawFrame f = newDraw();
		edt(() -> {
			for (int i = 0; i < numbersAndNames.length; i += 2)
				f.getDraw().addEntry(new Entry(numbersAndNames[i], numbersAndNames[i + 1]));
		});
		return f;
	}

	@Test
	public void start_opensUntitledDrawWithItsMenus() throws Exception {
		DrawFrame first = DrawFrame.getInstances()[DrawFrame.getInstances().length - 1];
		assertEquals("Untitled", first.getTitle());
		assertTrue(first.isShowing());
		MenuBar mb = menus(first);
		String[] labels = {"File", "Edit", "Draw", "Help"};
		for (int i = 0; i < labels.length; i++) assertEquals(labels[i], mb.getMenu(i).getLabel());
		// 7 comes from DefaultMinimumIterations=7 in the preferences file Program.start writes,
		// showing the defaults were read at start.
		assertEquals(7, first.getDraw().getMinimumIterations());
		assertEquals("en", java.util.Locale.getDefault().toString());
	}

	@Test
	public void newDraw_opensNumberedUntitledWindows() throws Exception {
		String a = newDraw().getTitle(), b = newDraw().getTitle();
		// If a is "Untitled 3", stripping the "Untitled " prefix gives 3 and b must be "Untitled
		// 4".
		int n = Integer.parseInt(a.substring("Untitled ".length()));
		assertEquals("Untitled " + (n + 1), b);
	}

	@Test
	public void openDraw_reusesUntouchedWindow() throws Exception {
		File file = new File(DIR, "Opened.tir");
		Draw draw = new Draw();
		draw.addEntry(new Entry("4", "Dee"));
		draw.setMinimumIterations(2);
		draw.saveAs(file);
		// f is a fresh, unchanged draw, so Open is expected to load into it rather than open a new
		// window.
		DrawFrame f = newDraw();
		choose(menus(f).fileOpenDraw);
		FileDialog d = answerFile(file);
		// The open dialog's filter accepts only .tir names.
		assertTrue(d.getFilenameFilter().accept(DIR, "x.tir"));
		assertFalse(d.getFilenameFilter().accept(DIR, "x.txt"));
		waitFor(() -> f.getTitle().equals("Opened"));
		assertEquals("Dee", f.getDraw().getEntry("4").getName());
		assertEquals(2, f.getDraw().getMinimumIterations());
		// A further New Draw gives a different frame, since f now holds the opened draw.
		assertFalse(newDraw() == f);
	}

	@Test
	public void saveAndSaveAs_writeFilesThatOpenReads() throws Exception {
		DrawFrame f = drawWith("1", "Al");
		// Save on a draw with no file asks for a name, as Save As does.
		choose(menus(f).fileSave);
		FileDialog d = answerFile(new File(DIR, "Saved.tir"));
		assertTrue(d.getFile().endsWith(".tir"));
		waitFor(() -> f.getTitle().equals("Saved"));
		choose(menus(f).fileSaveAs);
		answerFile(new File(DIR, "Saved As.tir"));
		waitFor(() -> f.getTitle().equals("Saved As"));
		// The file is read back through Draw.load, apart from the window.
		Draw read = opened(new File(DIR, "Saved As.tir"));
		assertEquals("Al", read.getEntry("1").getName());
		assertFalse(f.getDraw().isModified());
	}

	@Test
	public void closeWindow_asksFirstAndCancelKeepsIt() throws Exception {
		DrawFrame f = drawWith("1", "Al");
		choose(menus(f).fileCloseWindow);
		// answer clicks the button with that text in the option pane on screen.
		answer("Cancel");
		assertTrue(f.isDisplayable());
		// Save asks for a name: cancelling that keeps the window too
		choose(menus(f).fileCloseWindow);
		answer("Save");
		// A null file cancels the file dialog.
		answerFile(null);
		assertTrue(f.isDisplayable());
		// A save that fails is told, and keeps the window
		File file = new File(DIR, "Unwritable.tir");
		file.delete();
		// Giving the draw a file and then changing it makes Close ask, and Save then writes to
		// that file without a file dialog.
		f.getDraw().saveAs(file);
		edt(() -> f.getDraw().addEntry(new Entry("2", "Bo")));
		file.delete();
		// With a directory where the file was, the save fails.
		file.mkdir();
		choose(menus(f).fileCloseWindow);
		answer("Save");
		// OK dismisses the message that reports the failed save.
		answer("OK");
		assertTrue(f.isDisplayable());
		file.delete();
		choose(menus(f).fileCloseWindow);
		answer("Don't Save");
		waitFor(() -> !f.isDisplayable());
		DrawFrame g = newDraw();
		// An unchanged draw closes at the close box without a question.
		edt(() -> g.dispatchEvent(new WindowEvent(g, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !g.isDisplayable());
	}

	/** The program that the quit test runs in a child JVM */
	public static void main(String[] args) {
		// Runs in the child JVM of the quit test; if anything throws, or Quit has not ended the
		// process within ten seconds, it exits with 2 so the test sees a nonzero exit value.
		try {
			start();
			DrawFrame f = DrawFrame.getFrontInstance();
			// A preference changed here must appear in the preferences file once the program
			// quits.
			LuckOfTheDraw.getPreferences().setSetting(Preferences.DEFAULT_MAXIMUM_ITERATIONS, "123");
			// An unsaved entry makes Quit ask before ending.
			edt(() -> f.getDraw().addEntry(new Entry("1", null)));
			choose(menus(f).fileQuit);
			answer("Cancel");
			Thread.sleep(500);
			// Printed only if Cancel kept the program running; the test looks for it in the log.
			System.out.println("still running");
			choose(menus(f).fileQuit);
			answer("Don't Save");
			Thread.sleep(10000);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(2);
	}

	@Test
	public void quit_savesPreferencesAndEndsUnlessCancelled() throws Exception {
		File dir = new File(DIR, "quit");
		dir.mkdirs();
		File prefs = new File(dir, PREFERENCES.getName()), log = new File(dir, "out.txt");
		prefs.delete();
		// The child uses this JVM's java and class path; its working directory is dir, so
		// Program.DIR, and with it the preferences file, point there.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), JobsTest.class.getName())
			.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		// After 60 seconds the child is killed, so exitValue below does not throw.
		if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
		String out = Files.readString(log.toPath());
		// The child's log is the assertion message, so a failure shows what it printed.
		assertEquals(out, 0, p.exitValue());
		assertTrue(out, out.contains("still running"));
		assertTrue(Files.readString(prefs.toPath()).contains("DefaultMaximumIterations=123"));
	}

	@Test
	public void edit_actsOnTheFocusedField() throws Exception {
		choose(menus(DrawFrame.getFrontInstance()).editPreferences);
		PreferencesFrame p = window(PreferencesFrame.class);
		// The second text field of the preferences window.
		JTextField field = all(p, JTextField.class).get(1);
		String text = field.getText();
		waitFor(() -> { // asked again while a closed window's focus settles
			edt(field::requestFocus);
			return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == field;
		});
		MenuBar mb = menus(p);
		// Select All, Copy and Clear empty the focused field, Paste puts the copied text back, and
		// Cut then empties it in one step.
		choose(mb.editSelectAll);
		choose(mb.editCopy);
		choose(mb.editClear);
		assertEquals("", field.getText());
		choose(mb.editPaste);
		assertEquals(text, field.getText());
		choose(mb.editSelectAll);
		choose(mb.editCut);
		assertEquals("", field.getText());
		choose(mb.editPaste);
		assertEquals(text, field.getText());
		// Hidden on the event thread rather than disposed, so the same window comes back for later
		// tests.
		edt(() -> p.setVisible(false));
	}

	@Test
	public void preferences_changeLanguageAndDefaultsAndSaveWhenHidden() throws Exception {
		choose(menus(DrawFrame.getFrontInstance()).editPreferences);
		PreferencesFrame p = window(PreferencesFrame.class);
		List<JTextField> fields = all(p, JTextField.class);
		edt(() -> {
			// Index 2 of the first combo box is the language checked below as French.
			all(p, JComboBox.class).get(0).setSelectedIndex(2);
			fields.get(0).setText("3");
			fields.get(1).setText("6");
		});
		assertEquals(java.util.Locale.FRENCH, LuckOfTheDraw.getPreferences().getLocale());
		DrawFrame f = newDraw();
		// New draws take their iteration defaults from the preferences as soon as the fields
		// change.
		assertEquals(3, f.getDraw().getMinimumIterations());
		assertEquals(6, f.getDraw().getMaximumIterations());
		edt(() -> p.setVisible(false));
		// Hiding the window is what writes the preferences file.
		String saved = Files.readString(PREFERENCES.toPath());
		assertTrue(saved, saved.contains("Locale=fr") && saved.contains("DefaultMaximumIterations=6"));
		edt(() -> all(p, JComboBox.class).get(0).setSelectedIndex(1));
	}

	@Test
	public void drawSettings_changeTheDrawAndAreSavedOnClose() throws Exception {
		DrawFrame f = drawWith("1", "Al");
		File file = new File(DIR, "Settings.tir");
		f.getDraw().saveAs(file);
		choose(menus(f).drawDrawSettings);
		SettingsDialog d = window(SettingsDialog.class);
		// The checkboxes come in the order they were added: restricted to registered entries,
		// removing winners, saving automatically.
		List<JCheckBox> boxes = all(d, JCheckBox.class);
		List<JTextField> fields = all(d, JTextField.class);
		assertEquals(String.valueOf(f.getDraw().getMinimumIterations()), fields.get(0).getText());
		click(boxes.get(0));
		click(boxes.get(1));
		click(boxes.get(2));
		assertFalse(f.getDraw().isSavingAutomatically());
		// The third box is clicked twice, so automatic saving ends on and the closed dialog saves
		// the file.
		click(boxes.get(2));
		edt(() -> {
			fields.get(0).setText("4");
			// "x" and "0" are ignored, so the maximum stays 11 while the minimum becomes 4.
			fields.get(1).setText("x");
			fields.get(1).setText("11");
			fields.get(1).setText("0");
		});
		click(d.done);
		sync(); // the dialog saves on its closed event, queued by Done
		Draw read = opened(file);
		assertTrue(read.isRestrictedToRegisteredEntries());
		assertFalse(read.isRemovingWinners());
		assertTrue(read.isSavingAutomatically());
		assertEquals(4, read.getMinimumIterations());
		assertEquals(11, read.getMaximumIterations());
		// Don't Save keeps the file as it was, the closed dialog included
		edt(() -> f.getDraw().removeEntry(f.getDraw().getEntry("1")));
		choose(menus(f).fileCloseWindow);
		answer("Don't Save");
		waitFor(() -> !f.isDisplayable());
		assertNotNull(opened(file).getEntry("1"));
	}

	@Test
	public void drawEntries_listAndActOnTheSelection() throws Exception {
		DrawFrame f = drawWith("1", "Al", "2", "Bo", "3", "Cy");
		choose(menus(f).drawDrawEntries);
		EntriesDialog d = window(EntriesDialog.class);
		JTable table = all(d, JTable.class).get(0);
		assertEquals("Winner", table.getColumnName(3));
		// Rows 0 and 1 are selected, so Register and Unregister act on entries 1 and 2.
		edt(() -> table.setRowSelectionInterval(0, 1));
		click(d.register);
		assertTrue(f.getDraw().getEntry("2").isRegistered());
		// Column 2 shows a check sign for a registered entry.
		assertEquals("\u221A", table.getValueAt(1, 2));
		click(d.unregister);
		assertFalse(f.getDraw().getEntry("1").isRegistered());
		edt(() -> table.setRowSelectionInterval(2, 2));
		click(d.remove);
		assertNull(f.getDraw().getEntry("3"));
		assertEquals(2, table.getRowCount());
		click(d.create);
		click(window(CreateEntriesDialog.class).done);
		click(d.done);
	}

	@Test
	public void createEntries_oneByOneAndInSeries() throws Exception {
		DrawFrame f = newDraw();
		choose(menus(f).drawCreateEntries);
		CreateEntriesDialog d = window(CreateEntriesDialog.class);
		JComboBox mode = all(d, JComboBox.class).get(0);
		List<JTextField> fields = all(d, JTextField.class);
		edt(() -> { fields.get(0).setText("5"); fields.get(2).setText("Eve"); });
		click(d.create);
		edt(() -> fields.get(0).setText("6"));
		click(d.create);
		// Mode 1 makes entries from the first number to the second, 10 to 12, three entries; mode
		// 2 below starts at 20 and makes 2, giving 20 and 21, for 7 in all with 5 and 6.
		edt(() -> { mode.setSelectedIndex(1); fields.get(0).setText("10"); fields.get(1).setText("12"); });
		click(d.create);
		edt(() -> { mode.setSelectedIndex(2); fields.get(0).setText("20"); fields.get(1).setText("2"); });
		click(d.create);
		click(d.done);
		Draw draw = f.getDraw();
		assertEquals(7, draw.getEntryCount());
		assertEquals("Eve", draw.getEntry("5").getName());
		assertNull(draw.getEntry("6").getName());
		assertNotNull(draw.getEntry("12"));
		assertNotNull(draw.getEntry("21"));
	}

	@Test
	public void importEntriesFile_addsEachLine() throws Exception {
		File file = new File(DIR, "import.txt");
		// Each line is a number, a tab and a name.
		Files.writeString(file.toPath(), "7\tGus\n8\tHal\n", Charset.defaultCharset());
		DrawFrame f = newDraw();
		choose(menus(f).drawImportEntriesFile);
		answerFile(file);
		waitFor(() -> f.getDraw().getEntryCount() == 2);
		assertEquals("Hal", f.getDraw().getEntry("8").getName());
	}

	@Test
	public void registerEntries_byKeypadAndKeys() throws Exception {
		DrawFrame f = drawWith("12", "Ann", "3", null);
		File file = new File(DIR, "Registered.tir");
		f.getDraw().saveAs(file);
		choose(menus(f).drawRegisterEntries);
		RegisterEntriesDialog d = window(RegisterEntriesDialog.class);
		List<JLabel> labels = all(d, JLabel.class);
		// Keypad 1 then 2 builds the number 12, and the label shows its entry's name.
		click(d.one);
		click(d.two);
		assertEquals("Ann", labels.get(0).getText());
		click(d.register);
		assertTrue(f.getDraw().getEntry("12").isRegistered());
		// waitFor returns once some component owns the focus.
		waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
		edt(() -> {
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_3, '3'));
		});
		assertEquals("3", labels.get(0).getText());
		click(d.register);
		assertTrue(f.getDraw().getEntry("3").isRegistered());
		click(d.done);
		// The file read back shows that registering wrote the draw to its file.
		Draw read = opened(file);
		assertTrue(read.getEntry("3").isRegistered());
	}

	@Test
	public void reset_removesTheWinners() throws Exception {
		DrawFrame f = drawWith("1", "Al", "2", "Bo");
		edt(() -> f.getDraw().getEntry("2").setWinner(true));
		choose(menus(f).drawReset);
		// Remove is the button of the question Reset asks.
		answer("Remove");
		assertFalse(f.getDraw().getEntry("2").isWinner());
	}

	static int centreColour(DrawFrame f) throws Exception {
		// The panel is painted off screen into an RGB image and its middle pixel is read; the mask
		// drops the top byte, so pure red compares as 0xff0000.
		BufferedImage shot = new BufferedImage(f.imagePanel.getWidth(), f.imagePanel.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> f.imagePanel.paint(shot.getGraphics()));
		return shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2) & 0xffffff;
	}

	@Test
	public void image_chosenClearedAndDropped() throws Exception {
		File file = new File(DIR, "red.png");
		BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 40);
		ImageIO.write(red, "png", file);
		DrawFrame f = newDraw();
		MenuBar mb = menus(f);
		assertFalse(mb.drawClearImage.isEnabled());
		choose(mb.drawChooseImage);
		FileDialog d = answerFile(file);
		// The image filter accepts both a lower-case and an upper-case extension.
		assertTrue(d.getFilenameFilter().accept(DIR, "a.png") && d.getFilenameFilter().accept(DIR, "b.JPG"));
		assertFalse(d.getFilenameFilter().accept(DIR, "c.txt"));
		waitFor(() -> centreColour(f) == 0xff0000);
		assertTrue(mb.drawClearImage.isEnabled());
		choose(mb.drawClearImage);
		assertNull(f.getDraw().getImageFile());
		assertFalse(mb.drawClearImage.isEnabled());
		DropTarget target = f.imagePanel.getDropTarget();
		// A made-up drop event with no real drag behind it: it hands over the file as a Java file
		// list, and acceptDrop and dropComplete do nothing.
		edt(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new java.awt.Point(5, 5),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
					public boolean isDataFlavorSupported(DataFlavor flavor) { return true; }
					public Object getTransferData(DataFlavor flavor) { return List.of(file); }
				};
			}
			public void acceptDrop(int action) {}
			public void dropComplete(boolean success) {}
		}));
		assertEquals(file, f.getDraw().getImageFile());
		waitFor(() -> centreColour(f) == 0xff0000);
	}

	@Test
	public void performDraw_picksAndShowsOneWinner() throws Exception {
		DrawFrame f = newDraw();
		// Draw stays disabled until the draw has entries; it is enabled once two are added.
		assertFalse(f.performDraw.isEnabled());
		edt(() -> {
			f.getDraw().addEntry(new Entry("1", "Al"));
			f.getDraw().addEntry(new Entry("2", "Bo"));
		});
		assertTrue(f.performDraw.isEnabled());
		File file = new File(DIR, "Drawn.tir");
		f.getDraw().saveAs(file);
		click(f.performDraw);
		// The button is disabled while the draw runs, so its return to enabled marks the end.
		waitFor(() -> f.performDraw.isEnabled());
		Entry[] running = f.getDraw().getRunningEntries();
		assertEquals(1, running.length);
		// With winners removed, the one running entry left is the loser, so the winner is the
		// other of 1 and 2.
		Entry winner = f.getDraw().getEntry(running[0].getNumber().equals("1") ? "2" : "1");
		assertTrue(winner.isWinner());
		// The file shows the winner, so the draw was saved after drawing.
		Draw read = opened(file);
		assertTrue(read.getEntry(winner.getNumber()).isWinner());
		JLabel name = all(f.getContentPane(), JLabel.class).get(0);
		waitFor(() -> name.getText().equals(winner.getName()));
	}

	@Test
	public void about_showsIconNameVersionAndCopyright() throws Exception {
		choose(menus(DrawFrame.getFrontInstance()).helpAbout);
		AboutBox about = window(AboutBox.class);
		StringBuilder texts = new StringBuilder();
		boolean icon = false;
		for (JLabel l : all(about.getContentPane(), JLabel.class)) {
			texts.append(l.getText()).append('|');
			icon |= l.getIcon() != null;
		}
		assertTrue(icon);
		assertTrue(texts.toString(), texts.toString().contains("|Luck of the Draw|Version 1.0.1|Copyright"));
		edt(about::dispose);
	}
}
