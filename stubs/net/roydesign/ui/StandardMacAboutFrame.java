/*
 * Stand-in for the maker's about box, which can't be had here: a window
 * that shows the application's icon, name, version, credits and copyright.
 */
package net.roydesign.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StandardMacAboutFrame extends JFrame
{
	private JLabel icon = new JLabel();
	private JLabel name;
	private JLabel version;
	private JEditorPane credits = new JEditorPane();
	private JScrollPane creditsPane = new JScrollPane(credits);
	private JLabel copyright = new JLabel();

	public StandardMacAboutFrame(String applicationName, String applicationVersion) {
		setResizable(false);
		name = new JLabel(applicationName);
		name.setFont(name.getFont().deriveFont(Font.BOLD, 14f));
		version = new JLabel("Version " + applicationVersion);
		copyright.setFont(copyright.getFont().deriveFont(10f));
		credits.setEditable(false);
		creditsPane.setPreferredSize(new Dimension(240, 100));
		creditsPane.setVisible(false);

		JPanel c = (JPanel)getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
		c.setBorder(BorderFactory.createEmptyBorder(16, 24, 16, 24));
		JComponent[] parts = {icon, name, version, creditsPane, copyright};
		for (int i = 0; i < parts.length; i++) {
			parts[i].setAlignmentX(Component.CENTER_ALIGNMENT);
			if (i > 0) c.add(Box.createVerticalStrut(8));
			c.add(parts[i]);
		}
	}

	public void setApplicationIcon(Icon icon) {
		this.icon.setIcon(icon);
	}

	/**
	 * Sets the credits, in the given content type; null shows none
	 */
	public void setCredits(String credits, String contentType) {
		if (credits != null) {
			this.credits.setContentType(contentType);
			this.credits.setText(credits);
		}
		creditsPane.setVisible(credits != null);
	}

	public void setCopyright(String copyright) {
		this.copyright.setText(copyright);
	}

	public void show() {
		pack();
		setLocationRelativeTo(null);
		super.show();
	}
}
