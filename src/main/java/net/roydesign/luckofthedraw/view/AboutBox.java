package net.roydesign.luckofthedraw.view;

import javax.swing.Icon;
import javax.swing.WindowConstants;

import net.roydesign.luckofthedraw.LuckOfTheDraw;
import net.roydesign.ui.StandardMacAboutFrame;
import net.roydesign.util.Resource;

public class AboutBox extends StandardMacAboutFrame
{
	private static Icon icon;
	private static String buildVersion;
	private static String credits;

	static {
		icon = Resource.getIcon("net.roydesign.luckofthedraw.view",
			"ApplicationIcon.gif");

		// Credits.rtf is read as raw bytes and decoded with the platform default charset. If the
		// resource is not found, credits stays null and is passed to setCredits as null.
		byte[] bytes = Resource.getResource("net.roydesign.luckofthedraw.i18n",
			"Credits.rtf");
		if (bytes != null) {
			credits = new String(bytes);
			credits = credits.trim();
		}
	}

	public AboutBox() {
		super(LuckOfTheDraw.getName(), LuckOfTheDraw.getVersion().toString());

		// Set up the about box
		setApplicationIcon(icon);
		setCredits(credits, "text/rtf");
		setCopyright(Resource.getLocalizedString("copyright_string"));

		// Closing only hides the frame, so the same instance can be shown again later.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		// The window gets its own MenuBar with saving, the edit menu and the draw menu disabled,
		// because no draw is open in this window.
		MenuBar menuBar = new MenuBar();
		menuBar.fileSave.setEnabled(false);
		menuBar.fileSaveAs.setEnabled(false);
		menuBar.editMenu.setEnabled(false);
		menuBar.drawMenu.setEnabled(false);

		// Set the menu bar
		setMenuBar(menuBar);
	}
}
