/*
 * Modal Swing dialog that shows a draw's entries in a four-column table and lets the user create,
 * import, remove, register, unregister and reset them. The table model keeps no rows of its own:
 * it reads each cell from the dialog's Draw on demand. The view stays current because a listener
 * on the Draw's property changes fires table events. Every button shares one action listener that
 * dispatches on the event source to a do method, while selection changes enable or disable the
 * three row-based buttons; the Draw listener added in the constructor is removed again in dispose.
 */
package net.roydesign.luckofthedraw.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.roydesign.luckofthedraw.Controller;
import net.roydesign.luckofthedraw.model.Draw;
import net.roydesign.luckofthedraw.model.Entry;
import net.roydesign.util.Resource;

public class EntriesDialog extends JDialog {
    // Package Access Instance Variables
    
    Draw           draw;
    
    /**
     * Remove, register and unregister act on the selected rows, so they start disabled and are
     * toggled by doEntries whenever the selection changes.
     */
    JButton        create,
                   importButton,
                   remove,
                   register,
                   unregister,
                   reset;
    private JTable entries;
    EntriesModel   entriesModel;
    JButton        done;
    
    // Private Instance Variables

    private PropertyChangeListener drawListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // An ENTRIES change means the list itself changed (rows added or removed), so the
            // table reloads everything including its row count.
            if (prop.equals(Draw.ENTRIES)) {
                entriesModel.fireTableDataChanged();
            }
            else if (prop.equals(Draw.ENTRY)) {
                // An ENTRY change alters an entry's fields but not the count, so every row is
                // repainted as updated without rebuilding the table structure.
                entriesModel.fireTableRowsUpdated(0, draw.getEntryCount() - 1);
            }
        }
    };
    
    // Public Constructors
    
    public EntriesDialog(JFrame parent, Draw draw) {
        // The third argument makes the dialog modal, so while it is showing the parent frame
        // receives no input.
        super(parent, Resource.getLocalizedString("entries_title"), true);
        // Closing the window therefore goes through dispose, which also detaches drawListener from
        // the Draw.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.draw = draw;
        
        JPanel c = (JPanel) getContentPane();
        c.setLayout(new BorderLayout(12, 12));
        c.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
               
        // Now start putting the actual components
        // in the dialog.

               
        JPanel p = new JPanel(new GridBagLayout());
        c.add(p, BorderLayout.WEST);
        
        // One constraints object is reused for all buttons, with only gridy changing, so each
        // button gets its own row (0 to 5) in column 0. Horizontal fill stretches every button to
        // the width of the widest.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(4, 2, 4, 2);
        gbc.gridx = 0;
        gbc.gridy = 0;
        create = new JButton(Resource.getLocalizedString("entries_create"));
        create.setToolTipText(Resource.getLocalizedString("entries_create_help"));
        p.add(create, gbc);
        gbc.gridy = 1;
        importButton = new JButton(Resource.getLocalizedString("entries_import"));
        importButton.setToolTipText(Resource.getLocalizedString("entries_import_help"));
        p.add(importButton, gbc);
        gbc.gridy = 2;
        remove = new JButton(Resource.getLocalizedString("entries_remove"));
        remove.setToolTipText(Resource.getLocalizedString("entries_remove_help"));
        p.add(remove, gbc);
        gbc.gridy = 3;
        register = new JButton(Resource.getLocalizedString("entries_register"));
        register.setToolTipText(Resource.getLocalizedString("entries_register_help"));
        p.add(register, gbc);
        gbc.gridy = 4;
        unregister = new JButton(Resource.getLocalizedString("entries_unregister"));
        unregister.setToolTipText(Resource.getLocalizedString("entries_unregister_help"));
        p.add(unregister, gbc);
        gbc.gridy = 5;
        reset = new JButton(Resource.getLocalizedString("entries_reset"));
        reset.setToolTipText(Resource.getLocalizedString("entries_reset_help"));
        p.add(reset, gbc);
        
        p = new JPanel(new BorderLayout());
        c.add(p, BorderLayout.CENTER);
        
        // The model reads dialog.draw, so draw must be assigned before this line. The field is set
        // inside the expression so drawListener can reach the model.
        entries = new JTable(entriesModel = new EntriesModel(this));
        // Zero horizontal and one pixel vertical spacing, so cells touch side by side but rows
        // stay separated.
        entries.setIntercellSpacing(new Dimension(0, 1));
        TableColumnModel cm = entries.getColumnModel();
        // Column indexes 0 to 3 match the order returned by EntriesModel.getColumnName.
        cm.getColumn(0).setPreferredWidth(100);
        cm.getColumn(1).setPreferredWidth(200);
        cm.getColumn(2).setPreferredWidth(80);
        cm.getColumn(3).setPreferredWidth(80);
        JScrollPane sp = new JScrollPane(entries,
                                         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        p.add(sp, BorderLayout.CENTER);
        
        // This styling applies only when os.name equals exactly this string; every other system
        // keeps the default table look.
        if (System.getProperty("os.name").equals("Mac OS")) {
            Font f = new Font("Geneva", Font.PLAIN, 10);
            entries.setFont(f);
            entries.getTableHeader().setFont(f);
            entries.setGridColor(Color.white);
              entries.setDefaultRenderer(Object.class,
                                       new PlatinumCellRenderer());
            // Each column gets its own header renderer instance, replacing the look-and-feel
            // header.
            int  n = cm.getColumnCount();
            for (int i = 0; i < n; i++) {   
                TableColumn col = cm.getColumn(i);
                col.setHeaderRenderer(new PlatinumHeaderRenderer());
            }
            sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                                                         Color.white,
                                                         Color.black,
                                                         Color.black,
                                                         Color.lightGray));
        }
        
        // Right-aligned with zero gaps, so the done button sits flush with the bottom-right inner
        // edge.
        p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        c.add(p, BorderLayout.SOUTH);
        
        done = new JButton(Resource.getLocalizedString("done"));
        p.add(done);
        
        // Handle various dialog wide items.
        
        setSize(600, 400);
        // This must follow setSize, because getSize supplies the dialog size. Example: a 1280x1024
        // screen and a 600x400 dialog give x = (1280-600)/2 = 340 and y = (1024-400)/4 = 156,
        // centred across and a quarter of the spare height down.
        Dimension ss = getToolkit().getScreenSize();
        Dimension ds = getSize();
        setLocation((ss.width - ds.width) / 2, (ss.height - ds.height) / 4);
        // Pressing Enter triggers done, which closes the dialog.
        getRootPane().setDefaultButton(done);
        // No row is selected yet, so the row-based buttons start disabled.
        remove.setEnabled(false);
        register.setEnabled(false);
        unregister.setEnabled(false);
       
        entries.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                doEntries();
            }
        });

        
        // One listener serves all seven buttons and chooses by comparing the event source with
        // each button field by identity.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {   
                Object src = e.getSource();
                if (src == importButton) {
                    doImport();
                }
                else if (src == create) {
                    doCreate();
                }
                else if (src == remove) {
                    doRemove();
                }
                else if (src == register) {
                    doRegister();
                }
                else if (src == unregister) {
                    doUnregister();
                }
                else if (src == reset) {
                    doReset();
                }
                else if (src == done) {
                    doDone();
                }
            }
        };
        importButton.addActionListener(l);
        create.addActionListener(l);
        remove.addActionListener(l);
        register.addActionListener(l);
        unregister.addActionListener(l);
        reset.addActionListener(l);
        done.addActionListener(l);
        
        // Registered last and removed in dispose; without that removal the Draw would keep calling
        // into a closed dialog.
        draw.addPropertyChangeListener(drawListener);
    }
    
    // Augmented Superclass Behavior
    
    public void dispose() {
        super.dispose();
        draw.removePropertyChangeListener(drawListener);
    }
    
    // Package Access Methods
    
    final void doImport() {
        // The parent given to the constructor is a JFrame, so this cast holds.
        Controller.doImportEntriesFile((JFrame) getParent(), draw);
    }
    
   final void doCreate() {
        Controller.doCreateEntries((JFrame) getParent(), draw);
    }
    
    final void doRemove() {   
        // Table row i maps directly to draw entry i, because the model calls getEntry(row) and no
        // sorter is installed.
        int[] rows = entries.getSelectedRows();  
        if (rows.length > 0) {
            // Rows are removed from last to first because each removal shifts later indexes down.
            // Example: with rows {1, 3} selected, removing 3 first leaves index 1 unchanged. Going
            // forward, removing 1 first would make index 3 point at the entry that was at 4.
            for (int i = rows.length-1; i >= 0; i--) {
                int row = rows[i];
                Entry en = draw.getEntry(row);
                draw.removeEntry(en);
            }
        }
    }
    
    final void doRegister() {
           int[] rows = entries.getSelectedRows();  
           // Each selected entry is changed in place. The table refreshes only through whatever
           // property events the Draw fires for that change.
           for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                Entry en = draw.getEntry(row);
                en.setRegistered(true);
         }
    }
    
    final void doUnregister() {
           int[] rows = entries.getSelectedRows();  
           for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                Entry en = draw.getEntry(row);
                en.setRegistered(false);
         }
    }
    
    final void doReset() {
        Controller.doReset((JFrame) getParent(), draw);
    }
    
    /**
     * Runs on every selection change. All three buttons share one rule: enabled exactly when at
     * least one row is selected.
     */
    final void doEntries() {
              int[] rows = entries.getSelectedRows();
              remove.setEnabled(rows.length > 0);
              register.setEnabled(rows.length > 0);
              unregister.setEnabled(rows.length > 0);
    }
    
    final void doDone() {
        dispose();
    }
    
    // Private Inner Classes
    
    static class EntriesModel extends AbstractTableModel {
        private final EntriesDialog dialog;
        
        private EntriesModel(EntriesDialog dialog) {
            this.dialog = dialog;
        }
        
        public int getRowCount() {
            // The count is read live from the Draw, so it is correct after the ENTRIES event
            // triggers a data refresh.
            return dialog.draw.getEntryCount();
        }
        public int getColumnCount() {
            return 4;
        }
        public String getColumnName(int column) {
            switch (column) {
            case 0:
                return Resource.getLocalizedString("entries_number_column");
            case 1:
                return Resource.getLocalizedString("entries_name_column");
            case 2:
                return Resource.getLocalizedString("entries_registered_column");
            case 3:
                return Resource.getLocalizedString("entries_winner_column");
            default:
                return null;
            }
        }
        /**
         * Registered and winner cells show a check character (U+221A) when true and an empty
         * string when false, never a Boolean, so the default Object renderer displays them as
         * text.
         */
        public Object getValueAt(int row, int column) {  
            Entry en = dialog.draw.getEntry(row);
            switch (column) {
            case 0:
                return en.getNumber();
            case 1:
                return en.getName();
            case 2:
                return en.isRegistered() ? "\u221A" : "";
            case 3:
                return en.isWinner() ? "\u221A" : "";
            default:
                return null;
            }
        }
    }
    
    /**
     * Calls super first so the header text is set, then replaces the background with a fixed grey
     * and the border with a raised bevel plus 2 pixels of padding. It returns this same renderer
     * component.
     */
    private class PlatinumHeaderRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
            super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            setBackground(new Color(204, 204, 204));
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                                                                                             Color.gray,
                                                                                             Color.white,
                                                                                             Color.darkGray,
                                                                                             Color.gray),
                                                             BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            return this;
        }
    }
    
    /**
     * Unselected cells take the system control colour; selected cells keep the selection colours
     * set by super.
     */
    private class PlatinumCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
            super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            if (!selected) {
                setBackground(SystemColor.control);
            }
            return this;
        }
    }
}
