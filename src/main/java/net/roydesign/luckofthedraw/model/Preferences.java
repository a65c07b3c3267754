/*
 * Keeps application settings as string properties in a file whose location is fixed in the
 * constructor. Defaults for the iteration counts are put in memory first; load then reads the file
 * over them, so values in the file win and keys absent from it keep their defaults. Changes stay
 * in memory until save writes all settings back to the same file.
 */
package net.roydesign.luckofthedraw.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import net.roydesign.mac.MRJAdapter;

public class Preferences {

  final static public String LOCALE = "Locale";
  final static public String DEFAULT_MINIMUM_ITERATIONS =
    "DefaultMinimumIterations";
  final static public String DEFAULT_MAXIMUM_ITERATIONS =
    "DefaultMaximumIterations";

  private File file;
  private Properties settings = new Properties();

  public Preferences(String fileName) {
    // Finds the file in which to store the settings
    try {
      // User domain, 'pref' folder type
      File prefsFolder = MRJAdapter.findFolder(
        (short)-32763, 1886545254, true);
      file = new File(prefsFolder, fileName);
    } catch (FileNotFoundException ex) {
      // If the preferences folder cannot be found, the settings file goes into the working
      // directory instead.
      file = new File(System.getProperty("user.dir"), fileName);
    }
    // Some default settings
    settings.put(DEFAULT_MINIMUM_ITERATIONS, "50");
    settings.put(DEFAULT_MAXIMUM_ITERATIONS, "100");
  }

  public boolean fileExists() {
    return (file != null && file.exists());
  }

  public String getSetting(String name) {
    return settings.getProperty(name);
  }

  public void setSetting(String name, String value) {
    // A null value deletes the key, since Properties cannot hold nulls; getSetting then returns
    // null for it.
    if (value != null) {
      settings.put(name, value);
    } else {
      settings.remove(name);
    }
  }

  public Locale getLocale() {
    String val = settings.getProperty(LOCALE);
    // An unset or empty locale setting means none is chosen.
    if (val == null || val.length() == 0) {
      return null;
    }
    // Splits the text on underscores into language, country and variant, the form Locale.toString
    // produces: "fr_CA" gives fr, CA and an empty variant, while "en__POSIX" gives en, an empty
    // country and POSIX, since the empty middle section is skipped. Text after a third underscore
    // is dropped.
    int start = 0;
    int end = val.indexOf('_');
    if (end == -1) {
      end = val.length();
    }
    String language = val.substring(start, end);
    String country = "";
    start = end + 1;
    end = val.indexOf('_', start);
    if (end == -1) {
      end = val.length();
    }
    if (start < end) {
      country = val.substring(start, end);
    }
    String variant = "";
    start = end + 1;
    end = val.indexOf('_', start);
    if (end == -1) {
      end = val.length();
    }
    if (start < end) {
      variant = val.substring(start, end);
    }
    return new Locale(language, country, variant);
  }
  public void setLocale(Locale locale) {
    if (locale != null) {
      settings.put(LOCALE, locale.toString());
    } else {
      settings.remove(LOCALE);
    }
  }

  /**
   * Loads the settings from file. Settings are stored in a properties file.
   */
  public void load() throws IOException {
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      // Throws FileNotFoundException if the file does not exist yet; fileExists lets callers check
      // first.
      settings.load(in);
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  public void save() throws IOException {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      // Rewrites the whole file with every setting, including defaults that were never changed.
      settings.store(out, null);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

}
