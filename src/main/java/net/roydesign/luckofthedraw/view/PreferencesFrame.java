/*
 * Shows a non-resizable window for editing the shared application Preferences: the interface
 * locale and the default minimum and maximum iteration counts. Each change is written into the
 * Preferences object right away, and setVisible saves that object every time the window is shown
 * or hidden. The constructor fills the fields from the stored values. It attaches the locale
 * listener only after choosing the initial selection, but the text-field listeners are already in
 * place when their text is set.
 */
package net.roydesign.luckofthedraw.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;

import net.roydesign.luckofthedraw.LuckOfTheDraw;
import net.roydesign.luckofthedraw.model.Preferences;
import net.roydesign.util.Resource;

public class PreferencesFrame extends JFrame {
	/**
	 * The same Preferences object that LuckOfTheDraw.getPreferences() returns, so edits here are
	 * seen application-wide before any save.
	 */
	private Preferences preferences;
	/**
	 * Index 0 means the default locale (stored as null), 1 means English and 2 means French.
	 * doLocale and the constructor both rely on this order.
	 */
	private JComboBox locale;
	private JTextField defaultMinimumIterations;
	private JTextField defaultMaximumIterations;


	public PreferencesFrame() {
		super(Resource.getLocalizedString("preferences_title"));
		// Closing hides the frame instead of disposing it. Swing hides it through
		// setVisible(false), so the override below also saves on close.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setResizable(false);

		preferences = LuckOfTheDraw.getPreferences();

		// Gives this window its own menu bar so shortcuts still work while it has focus. Save,
		// Save As and the whole Draw menu are disabled here.
		MenuBar mb = new MenuBar();
		mb.fileSave.setEnabled(false);
		mb.fileSaveAs.setEnabled(false);
		mb.drawMenu.setEnabled(false);
		setMenuBar(mb);

		JPanel c = (JPanel)getContentPane();
		c.setLayout(new GridBagLayout());
		c.setBorder(BorderFactory.createEmptyBorder(16,18,16,18));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(4,2,4,2);

		gbc.gridy = 0;
		gbc.gridx = 0; gbc.weightx = 0;
		c.add(new JLabel(Resource.getLocalizedString("preferences_locale")), gbc);

		// Only column 1 has weight, so any extra width goes to the input controls and the labels
		// stay at their preferred size.
		gbc.gridx = 1; gbc.weightx = 100;
		locale = new JComboBox();
		// The first item added becomes the selection, so index 0 also shows when the stored locale
		// is neither English nor French.
		locale.addItem(Resource.getLocalizedString("preferences_default_locale"));
		locale.addItem(Locale.ENGLISH.getDisplayName());
		locale.addItem(Locale.FRENCH.getDisplayName());
		c.add(locale, gbc);

		gbc.gridy = 1;
		gbc.gridx = 0; gbc.weightx = 0;
		c.add(new JLabel(Resource.getLocalizedString("preferences_minimum_iterations")), gbc);

		gbc.gridx = 1; gbc.weightx = 100;
		defaultMinimumIterations = new JTextField("", 4);
		// The listener runs on every keystroke; text that does not yet parse to a positive number
		// is skipped rather than rejected, so typing never shows an error.
		defaultMinimumIterations.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void changedUpdate(DocumentEvent e) { doDefaultMinimumIterations(); }
			public void insertUpdate(DocumentEvent e) { doDefaultMinimumIterations(); }
			public void removeUpdate(DocumentEvent e) { doDefaultMinimumIterations(); }
		});
		c.add(defaultMinimumIterations, gbc);

		gbc.gridy = 2;
		gbc.gridx = 0; gbc.weightx = 0;
		c.add(new JLabel(Resource.getLocalizedString("preferences_maximum_iterations")), gbc);

		gbc.gridx = 1; gbc.weightx = 100;
		defaultMaximumIterations = new JTextField("", 4);
		defaultMaximumIterations.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
					public void changedUpdate(DocumentEvent e) { doDefaultMaximumIterations(); }
					public void insertUpdate(DocumentEvent e) { doDefaultMaximumIterations(); }
					public void removeUpdate(DocumentEvent e) { doDefaultMaximumIterations(); }
		});
		c.add(defaultMaximumIterations, gbc);

		// The frame is centred horizontally and placed a quarter of the way down. For a 1280x800
		// screen and a 300x120 frame the location is (490, 170).
		pack();
		Dimension ss = getToolkit().getScreenSize();
		Dimension fs = getSize();
		setLocation((ss.width - fs.width) / 2, (ss.height - fs.height) / 4);

		Locale loc = preferences.getLocale();
		if (loc == null) {
			locale.setSelectedIndex(0);
		}
		else if (loc.equals(Locale.ENGLISH)) {
			locale.setSelectedIndex(1);
		}
		else if (loc.equals(Locale.FRENCH)) {
			locale.setSelectedIndex(2);
		}

		// setText fires the document listener attached above, so the loaded value passes back
		// through doDefaultMinimumIterations and is stored again if valid.
		String val = preferences.getSetting(Preferences.DEFAULT_MINIMUM_ITERATIONS);
		defaultMinimumIterations.setText(val);

		val = preferences.getSetting(Preferences.DEFAULT_MAXIMUM_ITERATIONS);
		defaultMaximumIterations.setText(val);


		// Registered only after setSelectedIndex so that loading the stored locale does not call
		// doLocale and rewrite the preference.
		locale.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doLocale(); }
		});
	}


	/**
	 * Maps the combo index back to a Locale. Index 0, or -1 when nothing is selected, stores null,
	 * which means the default locale.
	 */
	final void doLocale() {
		int index = locale.getSelectedIndex();
		Locale loc = null;
		if (index == 1) {
			loc = Locale.ENGLISH;
		}
		else if (index == 2) {
			loc = Locale.FRENCH;
		}

		preferences.setLocale(loc);
	}


	/**
	 * Stores the trimmed text only if it parses to a positive int. For example, " 12 " is stored
	 * as "12", while "", "abc", "0" and "-3" leave the previous value in place.
	 */
	final void doDefaultMinimumIterations() {
		String txt = defaultMinimumIterations.getText().trim();
		try {
			if (Integer.parseInt(txt) <= 0) { return; }
		}
		catch (NumberFormatException ignored) { return; }
		preferences.setSetting(Preferences.DEFAULT_MINIMUM_ITERATIONS, txt);
	}

	/**
	 * Same rule as the minimum field: only trimmed text that parses to a positive int is stored.
	 */
	final void doDefaultMaximumIterations() {
		String txt = defaultMaximumIterations.getText().trim();
		try {
			if (Integer.parseInt(txt) <= 0) { return; }
		}
		catch (NumberFormatException ignored) { return; }
		preferences.setSetting(Preferences.DEFAULT_MAXIMUM_ITERATIONS, txt);
	}


	/**
	 * Saves the preferences before every show and hide. A failed save is only printed, and the
	 * window's visibility still changes.
	 */
	public void setVisible(boolean visible) {
		try {
			preferences.save();
		}
		catch (IOException ex) {
			System.out.println(ex);
		}

		super.setVisible(visible);
	}
}
