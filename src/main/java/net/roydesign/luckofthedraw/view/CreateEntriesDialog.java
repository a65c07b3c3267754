/*
 * Modal dialog that adds entries to a Draw in one of three modes: one numbered entry with an
 * optional name, every number from a first value to a last value, or a count of numbers starting
 * at a first value. Choosing a mode in the combo box runs doMode, which relabels and shows or
 * hides fields and then resizes the dialog. Each edit to a text field goes through
 * setCreateButtonState, which enables Create only for input that mode accepts. Create dispatches
 * to the mode's routine and then saves the draw if it saves automatically and has a file.
 * IntegerDocument keeps the two number fields to integer text.
 */
package net.roydesign.luckofthedraw.view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.roydesign.luckofthedraw.Controller;
import net.roydesign.luckofthedraw.model.Draw;
import net.roydesign.luckofthedraw.model.Entry;
import net.roydesign.util.Resource;

public class CreateEntriesDialog extends JDialog
{
	/**
	 * getMode maps combo box indices 0, 1 and 2 to these values, so the order of the addItem calls
	 * below must match.
	 */
	private static final int ONE_BY_ONE = 1;
	private static final int AS_A_FIRST_LAST_SERIES = 2;
	private static final int AS_A_FIRST_COUNT_SERIES = 3;

	private Draw draw;
	private JComboBox mode;
	private JLabel number1Label;
	private JTextField number1;
	private JLabel number2Label;
	private JTextField number2;
	private JLabel nameLabel;
	private JTextField name;
	private JLabel message;
	/**
	 * Package-private, and compared by identity in the shared action listener to tell the two
	 * buttons apart.
	 */
	JButton create;
	JButton done;

	public CreateEntriesDialog(JFrame parent, Draw draw) {
		super(parent, Resource.getLocalizedString("create_entries_title"),
			true);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);

		this.draw = draw;

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout(0, 0));
		contentPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		contentPane.add(panel, BorderLayout.CENTER);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 4, 4, 4);

		gbc.gridy = 0;
		gbc.gridx = 1;
		// Fill is NONE here so the combo box keeps its preferred width instead of stretching
		// across the column.
		gbc.fill = GridBagConstraints.NONE;
		mode = new JComboBox();
		mode.addItem(Resource.getLocalizedString(
			"create_entries_one_by_one"));
		mode.addItem(Resource.getLocalizedString(
			"create_entries_as_a_first_last_series"));
		mode.addItem(Resource.getLocalizedString(
			"create_entries_as_a_first_count_series"));
		panel.add(mode, gbc);

		gbc.gridy = 1;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		number1Label = new JLabel();
		panel.add(number1Label, gbc);

		gbc.gridx = 1;
		number1 = new JTextField("", 20);
		number1.setDocument(new IntegerDocument());
		panel.add(number1, gbc);

		gbc.gridy = 2;
		gbc.gridx = 0;
		number2Label = new JLabel();
		panel.add(number2Label, gbc);

		gbc.gridx = 1;
		number2 = new JTextField("", 20);
		number2.setDocument(new IntegerDocument());
		panel.add(number2, gbc);

		gbc.gridy = 3;
		gbc.gridx = 0;
		nameLabel = new JLabel(Resource.getLocalizedString("create_entries_name"));
		panel.add(nameLabel, gbc);

		gbc.gridx = 1;
		name = new JTextField("", 20);
		panel.add(name, gbc);

		gbc.gridy = 4;
		gbc.gridx = 0;
		// The message label spans both columns. It starts as a single space so it already has a
		// text height when pack runs.
		gbc.gridwidth = 2;
		panel.add(message = new JLabel(" ", SwingConstants.CENTER), gbc);

		panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 12));
		contentPane.add(panel, BorderLayout.SOUTH);

		create = new JButton(Resource.getLocalizedString(
			"create_entries_create"));
		panel.add(create);

		done = new JButton(Resource.getLocalizedString("done"));
		panel.add(done);

		// Pressing Enter triggers Create, but only while the button is enabled.
		getRootPane().setDefaultButton(create);

		create.setEnabled(false);

		pack();

		// Center the dialog horizontally, a quarter of the way down the screen
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension dialogSize = getSize();
		setLocation((screenSize.width - dialogSize.width) / 2,
			(screenSize.height - dialogSize.height) / 4);

		mode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doMode();
			}
		});

		// Edits to the name field also come here, so typing in any field clears the previous
		// status message.
		DocumentListener documentListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				setCreateButtonState();
			}

			public void insertUpdate(DocumentEvent e) {
				setCreateButtonState();
			}

			public void removeUpdate(DocumentEvent e) {
				setCreateButtonState();
			}
		};

		number1.getDocument().addDocumentListener(documentListener);
		number2.getDocument().addDocumentListener(documentListener);
		name.getDocument().addDocumentListener(documentListener);

		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object src = e.getSource();

				if (src == create) {
					doCreate();
				} else if (src == done) {
					doDone();
				}
			}
		};

		create.addActionListener(actionListener);
		done.addActionListener(actionListener);

		// Runs last, once all components and listeners exist, to set the labels for the first mode
		// and the initial button state.
		doMode();
	}

	/**
	 * Any index other than 0 or 1, including -1 when nothing is selected, is treated as the
	 * first-and-count mode.
	 */
	private int getMode() {
		switch (mode.getSelectedIndex()) {
			case 0:
				return ONE_BY_ONE;
			case 1:
				return AS_A_FIRST_LAST_SERIES;
			default:
				return AS_A_FIRST_COUNT_SERIES;
		}
	}

	final void setCreateButtonState() {
		message.setText(" ");

		switch (getMode()) {
			case ONE_BY_ONE:
				// One-by-one only needs a non-empty number. IntegerDocument already restricts what
				// the field can hold.
				create.setEnabled(number1.getText().length() > 0);
				break;
			case AS_A_FIRST_LAST_SERIES:
				try {
					// Both values must parse, and last must be strictly greater than first: 5 to 5
					// stays disabled, 3 to 7 is enabled. An empty field, or text IntegerDocument
					// allowed but Integer.parseInt rejects (such as a grouping separator),
					// disables the button.
					int value1 = Integer.parseInt(number1.getText());
					int value2 = Integer.parseInt(number2.getText());

					create.setEnabled(value2 > value1);
				} catch (NumberFormatException ex) {
					create.setEnabled(false);
				}

				break;
			case AS_A_FIRST_COUNT_SERIES:
				try {
					// The first number only has to parse, since its value is not used here. The
					// count must be at least 1, so first 10 with count 0 stays disabled.
					Integer.parseInt(number1.getText());
					int value2 = Integer.parseInt(number2.getText());

					create.setEnabled(number1.getText().length() > 0 &&
						value2 > 0);
				} catch (NumberFormatException ex) {
					create.setEnabled(false);
				}

				break;
		}
	}

	/**
	 * The name field appears only in one-by-one mode, and the second number only in the two series
	 * modes. Pack shrinks or grows the dialog to the visible rows. The button state is recomputed
	 * because each mode has different rules.
	 */
	final void doMode() {
		switch (getMode()) {
			case ONE_BY_ONE:
				number1Label.setText(Resource.getLocalizedString(
					"create_entries_number"));
				number2Label.setText("");
				number2Label.setVisible(false);
				number2.setVisible(false);
				nameLabel.setVisible(true);
				name.setVisible(true);
				break;
			case AS_A_FIRST_LAST_SERIES:
				number1Label.setText(Resource.getLocalizedString(
					"create_entries_first"));
				number2Label.setText(Resource.getLocalizedString(
					"create_entries_last"));
				number2Label.setVisible(true);
				number2.setVisible(true);
				nameLabel.setVisible(false);
				name.setVisible(false);
				break;
			case AS_A_FIRST_COUNT_SERIES:
				number1Label.setText(Resource.getLocalizedString(
					"create_entries_first"));
				number2Label.setText(Resource.getLocalizedString(
					"create_entries_count"));
				number2Label.setVisible(true);
				number2.setVisible(true);
				nameLabel.setVisible(false);
				name.setVisible(false);
				break;
		}

		pack();
		setCreateButtonState();
	}

	/**
	 * Create the entries.
	 */
	final void doCreate() {
		switch (getMode()) {
			case ONE_BY_ONE:
				createOneByOne();
				break;
			case AS_A_FIRST_LAST_SERIES:
				createAsAFirstLastSeries();
				break;
			case AS_A_FIRST_COUNT_SERIES:
				createAsAFirstCountSeries();
				break;
		}

		// Runs after any mode. A save failure is reported with this dialog as parent, and the
		// entries already added remain in the draw.
		if (draw.isSavingAutomatically() && (draw.getFile() != null)) {
			try {
				draw.save();
			} catch (IOException ex) {
				Controller.showSaveError(this, ex);
			}
		}
	}

	private void createOneByOne() {
		String numberText = number1.getText();
		String entryName = name.getText().trim();

		// A blank or whitespace-only name becomes null, and the confirmation message then shows
		// the number instead.
		if (entryName.length() == 0) {
			entryName = null;
		}

		Entry entry = new Entry(numberText, entryName);
		draw.addEntry(entry);

		// Clearing the fields fires the document listener, which clears the message and disables
		// Create. That is why the message is set only after this point.
		number1.setText("");
		name.setText("");

		String text = (entryName != null ? entryName : numberText);
		message.setText(Resource.getLocalizedString(
			"create_entries_entry_created_message", text));

		// Focus goes back to the number field, ready for the next entry.
		number1.requestFocus();
	}

	private void createAsAFirstLastSeries() {
		// Show a wait cursor
		Cursor oldCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		message.setText(Resource.getLocalizedString(
			"create_entries_creating_entries_message"));

		// Create entries for all numbers from the first
		// number to the last number
		int start = Integer.parseInt(number1.getText());
		int end = Integer.parseInt(number2.getText());

		// The range includes both ends: first 3 and last 7 add entries 3, 4, 5, 6 and 7, and the
		// message reports 7 - 3 + 1 = 5. Entries get no name.
		for (int i = start; i <= end; i++) {
			Entry entry = new Entry(String.valueOf(i), null);
			draw.addEntry(entry);
		}

		// Clear the fields
		number1.setText("");
		number2.setText("");

		message.setText(Resource.getLocalizedString(
			"create_entries_entries_created_message",
			String.valueOf(end - start + 1)));

		number1.requestFocus();

		// Restore the cursor
		setCursor(oldCursor);
	}

	private void createAsAFirstCountSeries() {
		// Show a wait cursor
		Cursor oldCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		message.setText(Resource.getLocalizedString(
			"create_entries_creating_entries_message"));

		// Create count entries, numbered upward from
		// the first number
		int start = Integer.parseInt(number1.getText());
		// The count becomes an inclusive end: first 10 with count 4 gives end 13, adding 10 to 13,
		// and the message reports 1 + 13 - 10 = 4.
		int end = start + Integer.parseInt(number2.getText()) - 1;

		for (int i = start; i <= end; i++) {
			Entry entry = new Entry(String.valueOf(i), null);
			draw.addEntry(entry);
		}

		// Clear the fields
		number1.setText("");
		number2.setText("");

		message.setText(Resource.getLocalizedString(
			"create_entries_entries_created_message",
			String.valueOf(1 + end - start)));

		number1.requestFocus();

		// Restore the cursor
		setCursor(oldCursor);
	}

	final void doDone() {
		dispose();
	}

	/**
	 * Filters insertions so a number field only ever holds text that the default locale's
	 * integer-only NumberFormat can fully parse. Deletions are not checked, because only
	 * insertString is overridden.
	 */
	private class IntegerDocument extends PlainDocument
	{
		private NumberFormat numberFormat;
		private ParsePosition parsePosition;

		public IntegerDocument() {
			parsePosition = new ParsePosition(0);
			numberFormat = NumberFormat.getNumberInstance();
			numberFormat.setParseIntegerOnly(true);
		}

		public void insertString(int offset, String string,
				AttributeSet attributes) throws BadLocationException {
			if (string == null) {
				return;
			}

			String text;
			int length = getLength();

			if (length == 0) {
				text = string;
			} else {
				// Builds the text the field would contain after the insertion by placing the new
				// string at the offset within the current content.
				StringBuffer buffer = new StringBuffer();
				buffer.append(getText(0, length));

				buffer.insert(offset, string);
				text = buffer.toString();
			}

			int textLength = text.length();
			// The ParsePosition is reused between calls, so it has to be reset before each parse.
			// The insertion is kept only if parsing used up the whole text: inserting "a" into
			// "12" gives "12a", parsing stops at index 2 rather than 3, and the insertion is
			// dropped.
			parsePosition.setIndex(0);

			numberFormat.parse(text, parsePosition);

			if (parsePosition.getIndex() == textLength) {
				super.insertString(offset, string, attributes);
			}
		}
	}
}
