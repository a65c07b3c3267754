package net.roydesign.luckofthedraw.view;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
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
 * The rules that the jobs of Luck of the Draw rest on
 */
public class RulesTest
{
	@BeforeClass
	public static void startProgram() throws Exception {
		start();
	}

	static String numbers(Entry[] entries) {
		StringBuilder b = new StringBuilder();
		for (Entry en : entries) b.append(en.getNumber());
		return b.toString();
	}

	@Test
	public void runningEntries_followRestrictionAndRemovingWinners() {
		Draw draw = new Draw();
		String[] numbers = {"1", "2", "3", "4"};
		for (String n : numbers) draw.addEntry(new Entry(n, null));
		draw.getEntry("1").setRegistered(true);
		draw.getEntry("2").setWinner(true);
		draw.getEntry("3").setRegistered(true);
		draw.getEntry("3").setWinner(true);
		assertEquals("14", numbers(draw.getRunningEntries()));
		draw.setRestrictedToRegisteredEntries(true);
		assertEquals("1", numbers(draw.getRunningEntries()));
		draw.setRemovingWinners(false);
		assertEquals("13", numbers(draw.getRunningEntries()));
		draw.setRestrictedToRegisteredEntries(false);
		assertEquals("1234", numbers(draw.getRunningEntries()));
		assertFalse(draw.addEntry(new Entry("2", "Again")));
		assertEquals(4, draw.getEntryCount());
		assertNull(draw.getEntry("2").getName());
	}

	@Test
	public void import_cleansNumbersAndNamesAndReadsUtf16() throws Exception {
		File file = new File(DIR, "import-utf16.txt");
		Files.writeString(file.toPath(),
			"N\u00B0 1-2\tZo\u00EB\u0007 \u00C5s\nno tab here\n12\tTwice\n 3 \t\tCy \n", StandardCharsets.UTF_16);
		DrawFrame f = newDraw();
		choose(menus(f).importEntriesFileAsUTF16);
		answerFile(file);
		Draw draw = f.getDraw();
		waitFor(() -> draw.getEntryCount() == 2);
		assertEquals("Zo\u00EB \u00C5s", draw.getEntry("12").getName());
		assertEquals("Cy", draw.getEntry("3").getName());
	}

	@Test
	public void saveAndOpen_keepEverythingAndRefuseMalformedFiles() throws Exception {
		File file = new File(DIR, "Round trip.tir");
		File image = new File(DIR, "any.png");
		image.createNewFile();
		Draw draw = new Draw();
		draw.setImageFile(image);
		draw.setRestrictedToRegisteredEntries(true);
		draw.setRemovingWinners(false);
		draw.setSavingAutomatically(false);
		draw.setMinimumIterations(12);
		draw.setMaximumIterations(34);
		draw.addEntry(new Entry("1", "A & <B> \"C\""));
		draw.addEntry(new Entry("2", null));
		draw.getEntry("1").setRegistered(true);
		draw.getEntry("2").setWinner(true);
		draw.saveAs(file);
		Draw read = opened(file);
		assertEquals(file, read.getFile());
		assertEquals(image, read.getImageFile());
		assertTrue(read.isRestrictedToRegisteredEntries());
		assertFalse(read.isRemovingWinners());
		assertFalse(read.isSavingAutomatically());
		assertEquals(12, read.getMinimumIterations());
		assertEquals(34, read.getMaximumIterations());
		assertEquals(2, read.getEntryCount());
		assertEquals("A & <B> \"C\"", read.getEntry("1").getName());
		assertTrue(read.getEntry("1").isRegistered() && !read.getEntry("1").isWinner());
		assertNull(read.getEntry("2").getName());
		assertTrue(read.getEntry("2").isWinner() && !read.getEntry("2").isRegistered());
		// An image named in the file but not beside it stays named when saved again
		Files.writeString(file.toPath(), "<Draw ImageFile=\"gone.png\"><Entry Number=\"1\" /></Draw>");
		read = opened(file);
		read.save();
		assertNotNull(opened(file).getEntry("1"));
		Files.writeString(file.toPath(), "<Draw><Entry Number=\"1\"></Draw>");
		try {
			new Draw().load(file);
			fail();
		} catch (IOException expected) {}
	}

	@Test
	public void preferences_readTheirLocaleTextAndKeepTheirFile() throws Exception {
		Preferences prefs = new Preferences("Test Preferences");
		prefs.setLocale(new Locale("fr", "CA", "X"));
		prefs.setSetting(Preferences.DEFAULT_MINIMUM_ITERATIONS, "21");
		prefs.save();
		Preferences read = new Preferences("Test Preferences");
		assertTrue(read.fileExists());
		read.load();
		assertEquals(new Locale("fr", "CA", "X"), read.getLocale());
		assertEquals("21", read.getSetting(Preferences.DEFAULT_MINIMUM_ITERATIONS));
		read.setLocale(new Locale("de", "", "POSIX"));
		assertEquals(new Locale("de", "", "POSIX"), read.getLocale());
		read.setLocale(null);
		assertNull(read.getLocale());
		new File(DIR, "Test Preferences").delete();
	}

	@Test
	public void preferences_keepOnlyWholeNumbersAboveZero() throws Exception {
		choose(menus(DrawFrame.getFrontInstance()).editPreferences);
		PreferencesFrame p = window(PreferencesFrame.class);
		List<JTextField> fields = all(p, JTextField.class);
		edt(() -> {
			fields.get(0).setText("4");
			fields.get(1).setText("8");
			fields.get(0).setText("");
			fields.get(1).setText("abc");
			fields.get(0).setText("0");
		});
		edt(() -> p.setVisible(false));
		DrawFrame f = newDraw();
		assertEquals(4, f.getDraw().getMinimumIterations());
		assertEquals(8, f.getDraw().getMaximumIterations());
		Preferences saved = new Preferences(PREFERENCES.getName());
		saved.load();
		assertEquals("8", saved.getSetting(Preferences.DEFAULT_MAXIMUM_ITERATIONS));
	}

	@Test
	public void createButton_followsEachMode() throws Exception {
		DrawFrame f = newDraw();
		choose(menus(f).drawCreateEntries);
		CreateEntriesDialog d = window(CreateEntriesDialog.class);
		JComboBox mode = all(d, JComboBox.class).get(0);
		List<JTextField> fields = all(d, JTextField.class);
		JTextField first = fields.get(0), second = fields.get(1);
		boolean[] states = new boolean[9];
		edt(() -> {
			states[0] = d.create.isEnabled();
			first.setText("x");
			states[1] = first.getText().isEmpty() && !d.create.isEnabled();
			first.setText("7");
			states[2] = d.create.isEnabled();
			mode.setSelectedIndex(1);
			second.setText("7");
			states[3] = d.create.isEnabled();
			second.setText("8");
			states[4] = d.create.isEnabled();
			mode.setSelectedIndex(2);
			second.setText("0");
			states[5] = d.create.isEnabled();
			second.setText("1");
			states[6] = d.create.isEnabled();
			first.setText("");
			states[7] = d.create.isEnabled();
		});
		assertEquals("[false, true, true, false, true, false, true, false, false]", Arrays.toString(states));
		click(d.done);
	}

	@Test
	public void registerKeypad_backspaceAndClear() throws Exception {
		DrawFrame f = newDraw();
		edt(() -> {
			f.getDraw().addEntry(new Entry("4", "Dee"));
			f.getDraw().addEntry(new Entry("45", "Eli"));
		});
		choose(menus(f).drawRegisterEntries);
		RegisterEntriesDialog d = window(RegisterEntriesDialog.class);
		JLabel name = all(d, JLabel.class).get(0), number = all(d, JLabel.class).get(1);
		click(d.four);
		click(d.five);
		assertEquals("Eli", name.getText());
		edt(d::doDelete);
		assertEquals("4", number.getText());
		assertEquals("Dee", name.getText());
		assertTrue(d.register.isEnabled());
		click(d.clear);
		assertEquals(" ", name.getText());
		assertFalse(d.register.isEnabled());
		click(d.four);
		click(d.register);
		edt(d::doDelete);
		assertTrue(number.getText().contains("Dee"));
		click(d.five);
		assertEquals("5", number.getText());
		assertFalse(d.register.isEnabled());
		click(d.done);
	}
}
