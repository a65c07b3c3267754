/*
 * Holds one entry of a draw: a fixed number, an optional name, and registered and winner flags,
 * each setter firing a property change only when its value really changes. The number has no
 * setter, which keeps it valid as the key Draw uses to find entries.
 */
package net.roydesign.luckofthedraw.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Entry {

  /**
   * These are the XML element and attribute names Draw writes and reads; NAME, REGISTERED and
   * WINNER also name the change events fired here.
   */
  public static final String ENTRY = "Entry";
  public static final String NUMBER = "Number";
  public static final String NAME = "Name";
  public static final String REGISTERED = "Registered";
  public static final String WINNER = "Winner";

  private String number;
  private String name;
  private boolean registered = false;
  private boolean winner = false;

  private PropertyChangeSupport propertyHandler =
    new PropertyChangeSupport(this);

  public Entry(String number, String name) {
    this.number = number;
    this.name = name;
  }

  public String getNumber() {
    return number;
  }

  public void setName(String name) {
    // Fires only when the new text differs from the current name, which may be null.
    if (!name.equals(this.name)) {
      String oldVal = this.name;
      this.name = name;
      propertyHandler.firePropertyChange(NAME, oldVal, name);
    }
  }

  public String getName() {
    return name;
  }

  public void setRegistered(boolean registered) {
    if (registered != this.registered) {
      boolean oldVal = this.registered;
      this.registered = registered;
      // When this entry belongs to a Draw, that draw's listener receives this event and marks the
      // draw modified.
      propertyHandler.firePropertyChange(REGISTERED, new Boolean(oldVal), new Boolean(registered));
    }
  }

  public boolean isRegistered() {
    return registered;
  }

  public void setWinner(boolean winner) {
    if (winner != this.winner) {
      boolean oldVal = this.winner;
      this.winner = winner;
      propertyHandler.firePropertyChange(WINNER, new Boolean(oldVal), new Boolean(winner));
    }
  }

  public boolean isWinner() {
    return winner;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    propertyHandler.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    propertyHandler.removePropertyChangeListener(l);
  }

}
