/*
 * Relays any change on an entry to its draw, marking the draw modified and firing an ENTRY event
 * with null values.
 */
package net.roydesign.luckofthedraw.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class EntryChangeListener implements PropertyChangeListener {

  private final Draw draw;

  EntryChangeListener(Draw draw) {
    this.draw = draw;
  }

  public void propertyChange(PropertyChangeEvent e) {
    draw.modified = true;
    draw.propertyHandler.firePropertyChange(Draw.ENTRY, null, null);
  }

}
