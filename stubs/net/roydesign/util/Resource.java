/*
 * Stand-in for the maker's resource class, which can't be had here: the
 * localized strings of the application and the resources on the class path.
 */
package net.roydesign.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Resource
{
	private static ResourceBundle strings;

	private Resource() {}

	/**
	 * Loads the string bundle of the default locale
	 */
	public static void loadStringBundle(String packageName, String name) {
		strings = ResourceBundle.getBundle(packageName + "." + name);
	}

	public static String getLocalizedString(String key) {
		return strings.getString(key);
	}

	/**
	 * Returns the localized string with the argument put at {0}
	 */
	public static String getLocalizedString(String key, String argument) {
		return MessageFormat.format(strings.getString(key), new Object[] {argument});
	}

	public static Image getImage(File file) {
		return Toolkit.getDefaultToolkit().createImage(file.getPath());
	}

	public static Icon getIcon(String packageName, String name) {
		URL url = getURL(packageName, name);
		return url != null ? new ImageIcon(url) : null;
	}

	/**
	 * Returns the bytes of a resource, or null when there is none
	 */
	public static byte[] getResource(String packageName, String name) {
		URL url = getURL(packageName, name);
		if (url == null) return null;
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException ex) {
			return null;
		}
	}

	private static URL getURL(String packageName, String name) {
		return Resource.class.getClassLoader().getResource(
			packageName.replace('.', '/') + "/" + name);
	}
}
