/*
 * Modal keypad dialog for registering entries of a Draw: digit buttons, or the matching main-row
 * and numeric-pad keys, build an entry number in the number label. After each change the dialog
 * looks that number up and shows the entry's name, and Register marks the entry as registered. The
 * number label is both the display and the input buffer, with a single space standing for "empty"
 * so that trim() yields "". The entryRegistered flag records that the label holds the confirmation
 * message, so the next digit starts a new number and Back Space is ignored. When the draw saves
 * automatically and has a file, each registration is saved at once.
 */
package net.roydesign.luckofthedraw.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.roydesign.luckofthedraw.Controller;
import net.roydesign.luckofthedraw.model.Draw;
import net.roydesign.luckofthedraw.model.Entry;
import net.roydesign.util.Resource;

/**
 * Register Entries dialog box
 */
public class RegisterEntriesDialog extends JDialog {
	
	/***************************************************************************
	 *                                                                         *
	 * Fields                                                                  *
	 *                                                                         *
	 **************************************************************************/
	
	private Draw          draw;
	
	/**
	 * Shows the name of the entry matching the typed number, or a space when nothing matches.
	 */
	private JLabel        name;
	/**
	 * Holds the digits typed so far, or the confirmation message right after a registration; the
	 * command methods read their input from this label's text.
	 */
	private JLabel        number;
	
	/*
	 * Buttons
	 */
	JButton one;
	/**
	 * Package-visible so the listener and the key actions can compare the event source by identity
	 * and call doClick on each button.
	 */
	JButton two;
	JButton three;
	JButton four;
	JButton five;
	JButton six;
	JButton seven;
	JButton eight;
	JButton nine;
	JButton clear;
	JButton zero;
	JButton register;
	JButton done;
	
	/**
	 * True from a successful doRegister until the next digit; doNumber and doDelete check it to
	 * treat the message in the number label as something to replace, not to edit.
	 */
	private boolean       entryRegistered = false;
	
	/***************************************************************************
	 *                                                                         *
	 * Constructors                                                            *
	 *                                                                         *
	 **************************************************************************/
	
	public RegisterEntriesDialog(JFrame parent, Draw draw) {
		
		// The true argument makes the dialog modal, so making it visible blocks the caller until
		// doDone or the close box disposes it.
		super(parent, Resource.getLocalizedString("register_entries_title"), true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		
		// Initialize fields
		
		this.draw = draw;
		
		// Create GUI
		
		JPanel   p;
		
		JPanel   content = (JPanel)getContentPane();
		content.setLayout(new BorderLayout(10, 10));
		// Empty border of 18 pixels on every side, with a 10-pixel gap between the north, center
		// and south areas.
		content.setBorder(BorderFactory.createEmptyBorder(18, 18, 18, 18));
		
		/*
		 * Create name and number labels
		 */
		
		p = new JPanel(new BorderLayout(10, 10));
		content.add(p, BorderLayout.NORTH);
		
		// Starts as a single space rather than an empty string, the same blank value that doClear,
		// doRegister and synchronizeControls write back.
		name = new JLabel(" ", JLabel.CENTER);
		name.setOpaque(true);
		name.setBackground(Color.white);
		name.setBorder(BorderFactory.createLineBorder(Color.gray));
		name.setFont(new Font("Helvetica", Font.PLAIN, 36));
		p.add(name, BorderLayout.CENTER);
		
		number = new JLabel(" ", JLabel.CENTER);
		
		p.add(number, BorderLayout.SOUTH);
		
		
		// Four rows of three: digits 1 to 9, then Clear, 0 and Register, added in reading order
		// because GridLayout fills row by row.
		p = new JPanel(new GridLayout(4, 3, 3, 3));
		content.add(p, BorderLayout.CENTER);
		
		p.add(one = new TouchPadButton("1"));
		p.add(two = new TouchPadButton("2"));
		p.add(three = new TouchPadButton("3"));
		
		p.add(four = new TouchPadButton("4"));
		p.add(five = new TouchPadButton("5"));
		p.add(six = new TouchPadButton("6"));
		
		p.add(seven = new TouchPadButton("7"));
		p.add(eight = new TouchPadButton("8"));
		p.add(nine = new TouchPadButton("9"));
		
		p.add(clear = new TouchPadButton(
				Resource.getLocalizedString("register_entries_clear")));
		p.add(zero = new TouchPadButton("0"));
		p.add(register = new TouchPadButton(
				Resource.getLocalizedString("register_entries_register")));
		
		
		// South panel
		
		p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		content.add(p, BorderLayout.SOUTH);
		
		done = new JButton(Resource.getLocalizedString("done"));
		p.add(done);
		
		// Fix up GUI
		
		getRootPane().setDefaultButton(register);
		// Register stays disabled until synchronizeControls finds an entry for the typed number;
		// as the default button it then also responds to Enter.
		register.setEnabled(false);
		
		// pack() must run before getSize() below, or the centering would use an unsized dialog.
		pack();
		
		// Position window: centered horizontally, in the upper part of the screen
		
		Dimension   ss = getToolkit().getScreenSize();
		Dimension   ds = getSize();
		
		// Horizontally centered, vertically a quarter of the free space from the top; for example
		// a 1920x1080 screen and a 300x400 dialog give x = 810, y = 170.
		setLocation((ss.width - ds.width) / 2, (ss.height - ds.height) / 4);
		
		
		/*
		 * Set up button listeners
		 */
		
		ActionListener   listener = new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// One listener serves every button; it picks the command by comparing the source
				// with each button field, so a new button needs both a branch here and an
				// addActionListener call.
				Object   src = e.getSource();
				
				if (src == one) {
					doNumber('1');
				} else if (src == two) {
					doNumber('2');
				} else if (src == three) {
					doNumber('3');
				} else if (src == four) {
					doNumber('4');
				} else if (src == five) {
					doNumber('5');
				} else if (src == six) {
					doNumber('6');
				} else if (src == seven) {
					doNumber('7');
				} else if (src == eight) {
					doNumber('8');
				} else if (src == nine) {
					doNumber('9');
				} else if (src == zero) {
					doNumber('0');
				} else if (src == clear) {
					doClear();
				} else if (src == register) {
					doRegister();
				} else if (src == done) {
					doDone();
				}
				
			}
			
		};
		
		one.addActionListener(listener);
		two.addActionListener(listener);
		three.addActionListener(listener);
		four.addActionListener(listener);
		five.addActionListener(listener);
		six.addActionListener(listener);
		seven.addActionListener(listener);
		eight.addActionListener(listener);
		nine.addActionListener(listener);
		clear.addActionListener(listener);
		zero.addActionListener(listener);
		register.addActionListener(listener);
		done.addActionListener(listener);
		
		
		/*
		 * Install keystrokes
		 */
		
		if (System.getProperty("java.version").startsWith("1.1")) {
			
			AbstractAction   action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// doClick presses the button visibly and fires its listener, so key presses
					// take the same path through actionPerformed as mouse clicks.
					one.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "1",
					KeyStroke.getKeyStroke(KeyEvent.VK_1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			// Each digit is bound twice, once for the main keyboard row and once for the numeric
			// pad, to the same action.
			content.registerKeyboardAction(action, "1",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					two.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "2",
					KeyStroke.getKeyStroke(KeyEvent.VK_2, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "2",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					three.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "3",
					KeyStroke.getKeyStroke(KeyEvent.VK_3, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "3",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					four.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "4",
					KeyStroke.getKeyStroke(KeyEvent.VK_4, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "4",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					five.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "5",
					KeyStroke.getKeyStroke(KeyEvent.VK_5, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "5",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					six.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "6",
					KeyStroke.getKeyStroke(KeyEvent.VK_6, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "6",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					seven.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "7",
					KeyStroke.getKeyStroke(KeyEvent.VK_7, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "7",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					eight.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "8",
					KeyStroke.getKeyStroke(KeyEvent.VK_8, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "8",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					nine.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "9",
					KeyStroke.getKeyStroke(KeyEvent.VK_9, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "9",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					zero.doClick();
				}
			};
			
			content.registerKeyboardAction(action, "0",
					KeyStroke.getKeyStroke(KeyEvent.VK_0, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			content.registerKeyboardAction(action, "0",
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					doDelete();
				}
			};
			
			// Back Space has no button; it calls doDelete directly.
			content.registerKeyboardAction(action, "Back Space",
					KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
		} else {
			
			// Java newer than 1.1: use input and action maps
			
			InputMap   inputMap = content.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// Bindings sit on the content pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they
			// work whichever child has focus; the action map keys match the strings put in the
			// input map.
			ActionMap  actionMap = content.getActionMap();
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, 0), "1");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), "1");
			actionMap.put("1", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					one.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_2, 0), "2");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), "2");
			actionMap.put("2", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					two.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_3, 0), "3");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), "3");
			actionMap.put("3", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					three.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_4, 0), "4");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), "4");
			actionMap.put("4", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					four.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_5, 0), "5");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), "5");
			actionMap.put("5", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					five.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_6, 0), "6");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), "6");
			actionMap.put("6", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					six.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_7, 0), "7");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), "7");
			actionMap.put("7", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					seven.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_8, 0), "8");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), "8");
			actionMap.put("8", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					eight.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_9, 0), "9");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), "9");
			actionMap.put("9", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					nine.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, 0), "0");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0), "0");
			actionMap.put("0", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					zero.doClick();
				}
			});
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "Back Space");
			actionMap.put("Back Space", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					doDelete();
				}
			});
			
		}
		
	}
	
	/***************************************************************************
	 *                                                                         *
	 * Commands                                                                *
	 *                                                                         *
	 **************************************************************************/
	
	/*
	 * Digit clicked
	 */
	final void doNumber(char ch) {
		
		// Appends a digit, or starts over after a registration: "12" plus '3' gives "123", but if
		// the label shows the registered message, pressing '4' gives just "4".
		String   txt;
		
		if (entryRegistered) {
			
			// Replace number that was just used
			// to register an entry by the digit
			
			entryRegistered = false;
			
			txt = String.valueOf(ch);
			
		} else {
			
			// Append new digit to number
			txt = number.getText().trim() + ch;
		}
		
		// Every change to the number is followed by synchronizeControls so the name label and
		// Register button follow the new text.
		number.setText(txt);
		
		synchronizeControls();
		
	}
	
	/*
	 * Clear button clicked
	 */
	final void doClear() {
		// Resets both labels to the blank space; entryRegistered is left as is, which is harmless
		// because replacing or appending to " " both yield just the next digit.
		name.setText(" ");
		number.setText(" ");
		register.setEnabled(false);
	}
	
	/*
	 * Register button clicked
	 */
	final void doRegister() {
		
		// Relies on Register being enabled only after synchronizeControls found an entry for this
		// same trimmed text, so en refers to the entry shown in the name label.
		Entry    en = draw.getEntry(number.getText().trim());
		
		en.setRegistered(true);
		
		name.setText(" ");
		
		// Entries without a name are identified by their number, the same fallback
		// synchronizeControls uses.
		String   txt = en.getName();
		
		if (txt == null) {
			txt = en.getNumber();
		}
		
		// Overwrites the typed number with a localized message that takes the name or number as
		// its argument; entryRegistered below makes the next digit replace this message.
		number.setText(Resource.getLocalizedString("register_entries_entry_registered_message", txt));
		
		register.setEnabled(false);
		entryRegistered = true;
		
		// Saving happens only with automatic saving on and a file already set; if save fails the
		// error is shown, but the entry stays marked as registered.
		if (draw.isSavingAutomatically() && draw.getFile() != null) {
			try {
				draw.save();
			} catch (IOException ex) {
				Controller.showSaveError(this, ex);
			}
		}
		
	}
	
	/*
	 * Done button clicked
	 */
	final void doDone() {
		dispose();
	}
	
	/*
	 * Back Space key typed
	 */
	final void doDelete() {
		
		// After a registration the label holds the message, so Back Space does nothing until a
		// digit starts a new number.
		if (!entryRegistered) {
			
			String   txt = number.getText().trim();
			int      len = txt.length();
			
			if (len > 0) {
				// Removes the last character: "123" becomes "12"; "7" becomes "", which is turned
				// into the blank space below.
				txt = txt.substring(0, len - 1);
				
				if (txt.length() == 0) {
					txt = " ";
				}
				
				number.setText(txt);
				
				// Runs only when a character was actually removed; an already blank number leaves
				// everything as it is.
				synchronizeControls();
			}
			
		}
		
	}
	
	/*
	 * Update entry name and "register" button
	 */
	private void synchronizeControls() {
		
		// Show corresponding name, if any
		
		String   num = number.getText().trim();
		
		// With no digits typed, nothing can match, so the name is blanked and Register disabled.
		if (num.length() == 0) {
			name.setText(" ");
			
			register.setEnabled(false);
			
		} else {
			// Looks the typed text up as an entry number; a number with no matching entry, such as
			// a partly typed one, clears the name and disables Register.
			Entry   en = draw.getEntry(num);
			
			if (en != null) {
				String   txt = en.getName();
				
				if (txt == null) {
					txt = en.getNumber();
				}
				
				name.setText(txt);
				
				// This is the only place that enables Register, which is what lets doRegister use
				// the entry without checking it.
				register.setEnabled(true);
				
			} else {
				name.setText(" ");
				
				register.setEnabled(false);
			}
		}
		
	}
	
	/***************************************************************************
	 *                                                                         *
	 * Nested classes                                                          *
	 *                                                                         *
	 **************************************************************************/
	
	/*
	 * Extra-tall button
	 */
	private class TouchPadButton extends JButton {
		
		/***********************************************************************
		 *                                                                     *
		 * Constructors                                                        *
		 *                                                                     *
		 **********************************************************************/
		
		public TouchPadButton(String title) {
			super(title);
		}
		
		/***********************************************************************
		 *                                                                     *
		 * View                                                                *
		 *                                                                     *
		 **********************************************************************/
		
		public Dimension getPreferredSize() {
			// Copies the preferred size so that setting the height never touches the object super
			// returned.
			Dimension   s = new Dimension(super.getPreferredSize());
			// Fixed height of 42 pixels while the width stays as the look and feel computes it;
			// pack() then sizes the keypad rows from these buttons.
			s.height = 42;
			return s;
		}
		
	}
	
}
