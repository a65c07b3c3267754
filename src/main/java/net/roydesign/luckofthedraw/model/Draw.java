/*
 * Holds a prize draw: a list of entries plus the settings that decide which of them can still win,
 * and reads and writes it as a small XML document. Entries are kept twice, in a Vector for order
 * and index access and in a Hashtable keyed by entry number for lookup, and every add, remove or
 * load updates both. Each setter acts only when the value differs, then sets the modified flag and
 * fires a property change. Listeners also get an ENTRY event whenever a contained entry changes,
 * through one shared EntryChangeListener. load resets everything to defaults before applying the
 * file, and saveAs clears the modified flag and records the target file.
 */
package net.roydesign.luckofthedraw.model;

import com.jclark.xml.parse.EntityManagerImpl;
import com.jclark.xml.parse.StartElementEvent;
import com.jclark.xml.parse.io.ApplicationImpl;
import com.jclark.xml.parse.io.ParserImpl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.roydesign.luckofthedraw.LuckOfTheDraw;
import net.roydesign.mac.MRJAdapter;

public class Draw {
  /**
   * FILE_TYPE_CODE is four characters long, including its trailing space.
   */
  final static public String FILENAME_EXTENSION = "tir";
  final static public String FILE_TYPE_CODE = "tir ";
  final static public String DRAW = "Draw";
  final static public String FILE = "File";
  final static public String IMAGE_FILE = "ImageFile";
  /**
   * The settings names and IMAGE_FILE are used both as attribute names on the saved Draw element
   * and as property names in change events, so renaming one also changes the file format.
   */
  final static public String RESTRICTED_TO_REGISTERED_ENTRIES =
    "RestrictedToRegisteredEntries";
  final static public String REMOVING_WINNERS = "RemovingWinners";
  final static public String SAVING_AUTOMATICALLY = "SavingAutomatically";
  final static public String MINIMUM_ITERATIONS = "MinimumIterations";
  final static public String MAXIMUM_ITERATIONS = "MaximumIterations";
  final static public String ENTRY = "Entry";
  final static public String ENTRIES = "Entries";

  private File file;
  private File imageFile;
  private boolean restrictedToRegisteredEntries;
  private boolean removingWinners;
  private boolean savingAutomatically;
  private int minimumIterations;
  private int maximumIterations;
  /**
   * Entries in insertion or file order; hashedEntries maps each entry's number to the same object,
   * and the two collections must stay in step.
   */
  private Vector entries;
  private Hashtable hashedEntries;

  /**
   * Package-private so EntryChangeListener can set it; it becomes true after any change since the
   * last successful saveAs, and load does not touch it.
   */
  boolean modified = false;
  /**
   * Also package-private so EntryChangeListener can fire events through it.
   */
  PropertyChangeSupport propertyHandler = new PropertyChangeSupport(this);

  /**
   * One listener instance is attached to every entry this draw holds, so removeEntry can detach it
   * by the same reference.
   */
  private PropertyChangeListener entryListener =
    new EntryChangeListener(this);

  public Draw() {
    init();
  }

  public boolean isModified() {
    return modified;
  }

  /**
   * Returns the name of the draw, without the file extension
   */
  public String getName() {
    // A draw that was never loaded or saved has no name.
    if (file == null) {
      return null;
    }
    String name = file.getName();
    int pos = name.lastIndexOf('.');
    // Only the last dot counts, and a name whose only dot is at the start is kept whole: "a.b.tir"
    // gives "a.b", while ".tir" stays ".tir".
    if (pos != -1 && pos != 0) {
      name = name.substring(0, pos);
    }
    return name;
  }

  public File getFile() {
    return file;
  }

  public void setImageFile(File f) {
    if ((f == null && imageFile != null) ||
        (f != null && !f.equals(imageFile))) {
      File oldVal = imageFile;
      imageFile = f;
      modified = true;
      propertyHandler.firePropertyChange(IMAGE_FILE, oldVal, f);
    }
  }

  public File getImageFile() {
    return imageFile;
  }

  public boolean addEntry(Entry entry) {
    // Entry numbers are unique keys, so an entry whose number is already present is rejected with
    // false and the draw is left unchanged.
    if (hashedEntries.containsKey(entry.getNumber())) {
      return false;
    }
    entry.addPropertyChangeListener(entryListener);
    entries.addElement(entry);
    hashedEntries.put(entry.getNumber(), entry);
    modified = true;
    // Old and new values are both null; PropertyChangeSupport only suppresses events whose values
    // are equal and non-null, so this event always reaches listeners.
    propertyHandler.firePropertyChange(ENTRIES, null, null);
    return true;
  }

  public void removeEntry(Entry entry) {
    // Removal is keyed by number; the list and listener are only touched when that number was
    // present in the map.
    if (hashedEntries.remove(entry.getNumber()) != null) {
      entries.removeElement(entry);
      // Once detached, later changes to the removed entry no longer mark this draw modified.
      entry.removePropertyChangeListener(entryListener);
      modified = true;
      propertyHandler.firePropertyChange(ENTRIES, null, null);
    }
  }

  public int getEntryCount() {
    return entries.size();
  }

  public Entry getEntry(int index) {
    // Index follows list order; an out-of-range index makes Vector throw
    // ArrayIndexOutOfBoundsException.
    return (Entry)entries.elementAt(index);
  }

  public Entry getEntry(String number) {
    // Returns null when no entry has this number.
    return (Entry)hashedEntries.get(number);
  }

  /**
   * Returns an array of entries that are still in the running to win
   */
  public Entry[] getRunningEntries() {
    Vector v = new Vector();
    for (Enumeration enumeration = entries.elements();
         enumeration.hasMoreElements(); ) {
      Entry en = (Entry)enumeration.nextElement();
      // An entry runs if it passes both enabled filters: with the restriction on it must be
      // registered, and with winner removal on it must not have won. Under the defaults
      // (restriction off, removal on) an unregistered entry that has not won is included and every
      // winner is left out.
      if ((!restrictedToRegisteredEntries || en.isRegistered()) &&
          (!removingWinners || !en.isWinner())) {
        v.addElement(en);
      }
    }
    // A new array in list order, empty when nothing qualifies.
    Entry[] array = new Entry[v.size()];
    v.copyInto(array);
    return array;
  }

  /**
   * Clears all the winners in the draw
   */
  public void clearWinners() {
    for (Enumeration enumeration = entries.elements();
         enumeration.hasMoreElements(); ) {
      Entry en = (Entry)enumeration.nextElement();
      // Each entry that was a winner fires its own change, which through the shared listener marks
      // the draw modified and fires one ENTRY event per cleared winner; entries that had not won
      // fire nothing.
      en.setWinner(false);
    }
  }

  public void setRestrictedToRegisteredEntries(
      boolean restrictedToRegisteredEntries) {
    // Same pattern as the other setters: nothing happens unless the value changes, and the old and
    // new values are boxed because PropertyChangeSupport takes objects.
    if (restrictedToRegisteredEntries != this.restrictedToRegisteredEntries) {
      boolean oldVal = this.restrictedToRegisteredEntries;
      this.restrictedToRegisteredEntries = restrictedToRegisteredEntries;
      modified = true;
      propertyHandler.firePropertyChange(RESTRICTED_TO_REGISTERED_ENTRIES,
        new Boolean(oldVal), new Boolean(restrictedToRegisteredEntries));
    }
  }

  public boolean isRestrictedToRegisteredEntries() {
    return restrictedToRegisteredEntries;
  }

  public void setRemovingWinners(boolean removingWinners) {
    if (removingWinners != this.removingWinners) {
      boolean oldVal = this.removingWinners;
      this.removingWinners = removingWinners;
      modified = true;
      propertyHandler.firePropertyChange(REMOVING_WINNERS,
        new Boolean(oldVal), new Boolean(removingWinners));
    }
  }

  public boolean isRemovingWinners() {
    return removingWinners;
  }

  public void setSavingAutomatically(boolean savingAutomatically) {
    if (savingAutomatically != this.savingAutomatically) {
      boolean oldVal = this.savingAutomatically;
      this.savingAutomatically = savingAutomatically;
      modified = true;
      propertyHandler.firePropertyChange(SAVING_AUTOMATICALLY,
        new Boolean(oldVal), new Boolean(savingAutomatically));
    }
  }

  public boolean isSavingAutomatically() {
    return savingAutomatically;
  }

  public void setMinimumIterations(int minimumIterations) {
    if (minimumIterations != this.minimumIterations) {
      int oldVal = this.minimumIterations;
      this.minimumIterations = minimumIterations;
      modified = true;
      propertyHandler.firePropertyChange(MINIMUM_ITERATIONS,
        new Integer(oldVal), new Integer(minimumIterations));
    }
  }

  public int getMinimumIterations() {
    return minimumIterations;
  }

  public void setMaximumIterations(int maximumIterations) {
    if (maximumIterations != this.maximumIterations) {
      int oldVal = this.maximumIterations;
      this.maximumIterations = maximumIterations;
      modified = true;
      propertyHandler.firePropertyChange(MAXIMUM_ITERATIONS,
        new Integer(oldVal), new Integer(maximumIterations));
    }
  }

  public int getMaximumIterations() {
    return maximumIterations;
  }

  /**
   * Initializes the draw
   */
  private void init() {
    // The default properties
    Preferences prefs = LuckOfTheDraw.getPreferences();
    // These fixed defaults apply to every new draw and again at the start of each load, before the
    // file's attributes override them.
    restrictedToRegisteredEntries = false;
    removingWinners = true;
    savingAutomatically = true;
    // The iteration defaults are stored as strings in the shared preferences; parseInt throws
    // NumberFormatException if a setting is absent or not a whole number.
    minimumIterations =
      Integer.parseInt(prefs.getSetting(Preferences.DEFAULT_MINIMUM_ITERATIONS));
    maximumIterations =
      Integer.parseInt(prefs.getSetting(Preferences.DEFAULT_MAXIMUM_ITERATIONS));
    // Fresh collections, so calling init during a load discards any entries held before.
    entries = new Vector();
    hashedEntries = new Hashtable();
  }

  /**
   * Loads the draw from a file
   */
  public void load(File file) throws IOException {
    ParserImpl p = new ParserImpl();
    p.setApplication(new XPParserCallback(file));
    // The parser calls XPParserCallback.startElement for each element, which writes this object's
    // fields directly rather than through the setters, so no property change events fire during a
    // load.
    p.parseDocument(EntityManagerImpl.openFile(file.getCanonicalPath()));
    // The file is recorded only after parsing ends without an exception; a failed parse keeps the
    // old file even if settings and entries were already replaced.
    this.file = file;
  }

  public void save() throws IOException {
    // Writes back to the file last loaded or saved.
    saveAs(file);
  }

  /**
   * Escapes the characters that are special in XML attribute values
   */
  private static String escape(String s) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < s.length(); ++i) {
      char c = s.charAt(i);
      // For example a"b&c becomes a&quot;b&amp;c; every other character, including '>', is copied
      // unchanged.
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '"': buf.append("&quot;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Saves the draw to a file
   */
  public void saveAs(File file) throws IOException {
    BufferedWriter w = null;
    try {
      // Encoded as UTF-8 to match the XML declaration written next; the whole document goes on one
      // line with no whitespace between elements.
      w = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(file), "UTF8"));
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      w.write('<');
      w.write(DRAW);
      if (imageFile != null) {
        w.write(' ');
        w.write(IMAGE_FILE);
        w.write("=\"");
        // The image is stored by name alone when it has no parent or shares the draw file's parent
        // directory, and otherwise by canonical path: for a draw /d/x.tir, /d/pic.png is saved as
        // pic.png and /e/pic.png as /e/pic.png. The directory test compares path strings, not
        // canonical forms.
        if (imageFile.getParent() == null ||
            imageFile.getParent().equals(file.getParent())) {
          w.write(escape(imageFile.getName()));
        } else {
          w.write(escape(imageFile.getCanonicalPath()));
        }
        w.write('"');
      }
      w.write(' ');
      w.write(RESTRICTED_TO_REGISTERED_ENTRIES);
      w.write("=\"");
      // Booleans are written as "true" or "false" and integers in decimal, matching how the parser
      // callback reads them back.
      w.write(String.valueOf(restrictedToRegisteredEntries));
      w.write("\" ");
      w.write(REMOVING_WINNERS);
      w.write("=\"");
      w.write(String.valueOf(removingWinners));
      w.write("\" ");
      w.write(SAVING_AUTOMATICALLY);
      w.write("=\"");
      w.write(String.valueOf(savingAutomatically));
      w.write("\" ");
      w.write(MINIMUM_ITERATIONS);
      w.write("=\"");
      w.write(String.valueOf(minimumIterations));
      w.write("\" ");
      w.write(MAXIMUM_ITERATIONS);
      w.write("=\"");
      w.write(String.valueOf(maximumIterations));
      w.write("\">");
      for (Enumeration enumeration = entries.elements();
           enumeration.hasMoreElements(); ) {
        Entry en = (Entry)enumeration.nextElement();
        w.write('<');
        w.write(Entry.ENTRY);
        w.write(' ');
        w.write(Entry.NUMBER);
        w.write("=\"");
        w.write(escape(en.getNumber()));
        w.write("\" ");
        // Name is left out when null, so the entry loads back with a null name; the number is
        // always written.
        if (en.getName() != null) {
          w.write(Entry.NAME);
          w.write("=\"");
          w.write(escape(en.getName()));
          w.write("\" ");
        }
        w.write(Entry.REGISTERED);
        w.write("=\"");
        w.write(String.valueOf(en.isRegistered()));
        w.write("\" ");
        w.write(Entry.WINNER);
        w.write("=\"");
        w.write(String.valueOf(en.isWinner()));
        w.write("\" />");
      }
      w.write("</");
      w.write(DRAW);
      w.write('>');
      // Close the file
      w.close();
      // Creator and type codes are set on the finished file after the writer is closed.
      MRJAdapter.setFileCreatorAndType(file, LuckOfTheDraw.CREATOR_CODE, FILE_TYPE_CODE);
      // State is updated only after writing succeeded, so an exception earlier leaves modified set
      // and the old file in place. FILE fires only when the target differs from the previous file,
      // so a plain save sends no event.
      modified = false;
      File oldVal = this.file;
      this.file = file;
      if (!file.equals(oldVal)) {
        propertyHandler.firePropertyChange(FILE, oldVal, this.file);
      }
    } finally {
      if (w != null) {
        // After a successful write this second close has no effect on BufferedWriter; it matters
        // when writing throws part way.
        w.close();
      }
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    propertyHandler.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    propertyHandler.removePropertyChangeListener(l);
  }

  /**
   * Maps parsed XML elements onto the enclosing draw; file is the draw file, kept to resolve image
   * names stored relative to its directory.
   */
  private class XPParserCallback extends ApplicationImpl {
    private File file;

    public XPParserCallback(File file) {
      this.file = file;
    }

    public void startElement(StartElementEvent e) throws IOException {
      String elementName = e.getName();
      // Elements other than Draw and Entry are ignored. A Draw element first resets to defaults,
      // so any attribute missing from the file keeps its default value.
      if (elementName.equals(DRAW)) {
        // Default properties
        init();
        // Properties
        String val = e.getAttributeValue(IMAGE_FILE);
        if (val != null) {
          // The stored value is first tried against the draw file's directory, where saveAs stores
          // bare names; if nothing exists there, the value is taken as a path on its own.
          File f = new File(file.getParent(), val);
          if (f.exists()) {
            imageFile = f;
          } else {
            imageFile = new File(val);
          }
        }

        val = e.getAttributeValue(RESTRICTED_TO_REGISTERED_ENTRIES);
        if (val != null) {
          // new Boolean gives true only for "true" in any letter case; any other text gives false.
          restrictedToRegisteredEntries = new Boolean(val).booleanValue();
        }
        val = e.getAttributeValue(REMOVING_WINNERS);
        if (val != null) {
          removingWinners = new Boolean(val).booleanValue();
        }
        val = e.getAttributeValue(SAVING_AUTOMATICALLY);
        if (val != null) {
          savingAutomatically = new Boolean(val).booleanValue();
        }
        val = e.getAttributeValue(MINIMUM_ITERATIONS);
        if (val != null) {
          // A value that is not a whole number throws NumberFormatException, which ends the load.
          minimumIterations = Integer.parseInt(val);
        }
        val = e.getAttributeValue(MAXIMUM_ITERATIONS);
        if (val != null) {
          maximumIterations = Integer.parseInt(val);
        }
      } else if (elementName.equals(Entry.ENTRY)) {

        // An entry
        String number = e.getAttributeValue(Entry.NUMBER);
        String name = e.getAttributeValue(Entry.NAME);
        // Entry elements without a Number attribute are skipped; accepted entries go into both
        // collections directly, bypassing addEntry and its events.
        if (number != null) {
          Entry en = new Entry(number, name);
          String val = e.getAttributeValue(Entry.REGISTERED);
          if (val != null) {
            boolean registered = new Boolean(val).booleanValue();
            en.setRegistered(registered);
          }
          val = e.getAttributeValue(Entry.WINNER);
          if (val != null) {
            boolean winner = new Boolean(val).booleanValue();
            en.setWinner(winner);
          }
          // The listener is attached only after registered and winner are set, so those initial
          // values do not reach the draw's listeners.
          en.addPropertyChangeListener(entryListener);
          entries.addElement(en);
          hashedEntries.put(number, en);
        }
      }
    }
  }

}
