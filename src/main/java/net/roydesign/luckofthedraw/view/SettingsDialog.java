/*
 * A modal dialog that edits one draw's settings in place: each checkbox click and each edit in an
 * iteration field writes straight to the Draw, so there is no apply or cancel step. The controls
 * are seeded from the draw when the dialog is built. Done and the close box both dispose the
 * dialog, and the windowClosed event that follows writes the draw to its file when it has one and
 * automatic saving is on. The iteration fields only pass whole numbers above zero to the draw; any
 * other text leaves the draw's value as it was.
 */
package net.roydesign.luckofthedraw.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.roydesign.luckofthedraw.Controller;
import net.roydesign.luckofthedraw.model.Draw;
import net.roydesign.util.Resource;

/**
 * Draw Settings dialog box
 */
public class SettingsDialog extends JDialog
{
	/**
	 * The draw the controls write to; the dialog keeps no copy, so every change is live at once.
	 */
	private Draw draw;
	private JCheckBox restrictedToRegisteredEntries;
	private JCheckBox removingWinners;
	private JCheckBox savingAutomatically;
	private JTextField minimumIterations;
	private JTextField maximumIterations;
	/**
	 * Package-private, so code in the same package can reach the button directly, as JobsTest does
	 * with click(d.done).
	 */
	JButton done;

	public SettingsDialog(JFrame parent, Draw draw) {
		super(parent, Resource.getLocalizedString("settings_title"), true);

		// With DISPOSE_ON_CLOSE the close box ends the dialog the same way Done does, so both
		// paths reach windowClosed and the automatic save.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);

		this.draw = draw;

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout(0, 0));
		contentPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		contentPane.add(panel, BorderLayout.CENTER);

		// One constraints object is reused for every cell; GridBagLayout copies it on each add, so
		// only the fields changed before an add matter.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 4, 4, 4);

		gbc.gridx = 0;
		// The three checkboxes span both columns of the label and field rows below; gridwidth goes
		// back to 1 before those rows.
		gbc.gridwidth = 2;
		gbc.gridy = 0;
		restrictedToRegisteredEntries = new JCheckBox(Resource.getLocalizedString(
			"settings_restricted_to_registered_entries"),
			draw.isRestrictedToRegisteredEntries());
		panel.add(restrictedToRegisteredEntries, gbc);

		gbc.gridy = 1;
		removingWinners = new JCheckBox(Resource.getLocalizedString(
			"settings_removing_winners"), draw.isRemovingWinners());
		panel.add(removingWinners, gbc);

		gbc.gridy = 2;
		savingAutomatically = new JCheckBox(Resource.getLocalizedString(
			"settings_saving_automatically"), draw.isSavingAutomatically());
		panel.add(savingAutomatically, gbc);

		gbc.gridwidth = 1;
		gbc.gridy = 3;
		panel.add(new JLabel(Resource.getLocalizedString(
			"settings_minimum_iterations")), gbc);

		gbc.gridx = 1;
		// The 6 sets only the field's preferred width in columns, not a limit on how much can be
		// typed.
		minimumIterations = new JTextField(
			String.valueOf(draw.getMinimumIterations()), 6);
		panel.add(minimumIterations, gbc);

		gbc.gridy = 4;
		gbc.gridx = 0;
		panel.add(new JLabel(Resource.getLocalizedString(
			"settings_maximum_iterations")), gbc);

		gbc.gridx = 1;
		maximumIterations = new JTextField(
			String.valueOf(draw.getMaximumIterations()), 6);
		panel.add(maximumIterations, gbc);

		panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 12));
		contentPane.add(panel, BorderLayout.SOUTH);

		done = new JButton(Resource.getLocalizedString("done"));
		panel.add(done);

		// Enter pressed anywhere in the dialog acts as a click on Done.
		getRootPane().setDefaultButton(done);

		// pack must come before the placement below, which reads the packed size.
		pack();

		// Center the dialog horizontally, a quarter of the way down the screen
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension dialogSize = getSize();
		// For a 1280 by 800 screen and a 300 by 200 dialog this gives x = 490 and y = 150.
		setLocation((screenSize.width - dialogSize.width) / 2,
			(screenSize.height - dialogSize.height) / 4);

		// One listener serves all four buttons and tells them apart by comparing the event source
		// with each field.
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object src = e.getSource();

				if (src == restrictedToRegisteredEntries) {
					doRestrictedToRegisteredEntries();
				} else if (src == removingWinners) {
					doRemovingWinners();
				} else if (src == savingAutomatically) {
					doSavingAutomatically();
				} else if (src == done) {
					doDone();
				}
			}
		};

		restrictedToRegisteredEntries.addActionListener(actionListener);
		removingWinners.addActionListener(actionListener);
		savingAutomatically.addActionListener(actionListener);
		done.addActionListener(actionListener);

		// windowClosed arrives after dispose, whether Done or the close box started it.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) { doClosed(); }
		});

		// Document events fire on every insertion and removal, so the draw follows each keystroke;
		// setText fires a removal and then an insertion, and the empty text in between parses to 0
		// and is ignored.
		minimumIterations.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) { doMinimumIterations(); }
			public void insertUpdate(DocumentEvent e) { doMinimumIterations(); }
			public void removeUpdate(DocumentEvent e) { doMinimumIterations(); }
		});

		maximumIterations.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) { doMaximumIterations(); }
			public void insertUpdate(DocumentEvent e) { doMaximumIterations(); }
			public void removeUpdate(DocumentEvent e) { doMaximumIterations(); }
		});
	}

	/**
	 * Saves the changed draw when the dialog closes; not in dispose(), which
	 * the draw's window calls again when it closes, Don't Save included
	 */
	final void doClosed() {
		// A draw that has never been saved has no file and is not written here.
		if (draw.isSavingAutomatically() && (draw.getFile() != null)) {
			try {
				draw.save();
			} catch (IOException ex) {
				// The error is shown against the owner frame because this dialog has already been
				// disposed.
				Controller.showSaveError(getOwner(), ex);
			}
		}
	}

	final void doRestrictedToRegisteredEntries() {
		draw.setRestrictedToRegisteredEntries(
			restrictedToRegisteredEntries.isSelected());
	}

	final void doRemovingWinners() {
		draw.setRemovingWinners(removingWinners.isSelected());
	}

	final void doSavingAutomatically() {
		draw.setSavingAutomatically(savingAutomatically.isSelected());
	}

	final void doMinimumIterations() {
		// For example "12" sets 12, while "", "x", "0" or "-3" give a value of 0 or less and leave
		// the draw unchanged, so typing "0" after "11" keeps 11.
		int value = getIterations(minimumIterations);
		if (value > 0) draw.setMinimumIterations(value);
	}

	final void doMaximumIterations() {
		int value = getIterations(maximumIterations);
		if (value > 0) draw.setMaximumIterations(value);
	}

	final void doDone() {
		dispose();
	}

	/*
	 * Returns the whole number in the field, or 0 when there is none
	 */
	private static int getIterations(JTextField field) {
		try {
			// trim lets " 5 " parse to 5; a number outside the int range also throws
			// NumberFormatException and gives 0.
			return Integer.parseInt(field.getText().trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
