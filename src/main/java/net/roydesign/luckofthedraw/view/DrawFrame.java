package net.roydesign.luckofthedraw.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.roydesign.luckofthedraw.Controller;
import net.roydesign.luckofthedraw.model.Draw;
import net.roydesign.luckofthedraw.model.Entry;
import net.roydesign.util.Resource;

public class DrawFrame extends JFrame {

    // Private Constants
  
    private static int TOP_POSITION, LEFT_POSITION;
    private static int index = 0;
    private static Vector instances = new Vector();
    
    static {
        String osname = System.getProperty("os.name"); 
        if (osname.equals("Mac OS X")) {
            TOP_POSITION = 22;
            LEFT_POSITION = 0;
        }
        else if (osname.equals("Mac OS")) {
            TOP_POSITION = 3;
            LEFT_POSITION = 3;
        }
        else {
            TOP_POSITION = 0;
            LEFT_POSITION = 0;
        }
    }
    
    // Package Access Member Variables

    ImagePanel          imagePanel;
    private JLabel             name;
    JButton             performDraw;
    Draw                draw;
    
    // Private Member Variables
    
    private PropertyChangeListener drawListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            if (prop.equals(Draw.IMAGE_FILE)) {
                File f = (File) e.getNewValue();
                if (f != null) {
                    imagePanel.setImage(Resource.getImage(f));
                    ((MenuBar)getMenuBar()).drawClearImage.setEnabled(true);
                }
                else {
                    imagePanel.setImage(null);
                    ((MenuBar)getMenuBar()).drawClearImage.setEnabled(false);
                }
            }
            else if (prop.equals(Draw.FILE)) {
                setTitle(draw.getName());
            }
            else if (prop.equals(Draw.ENTRIES)) {
                // Only the transitions to one entry and to zero entries flip the button. Counts
                // above one leave it as it is.
                int n = draw.getEntryCount();
                if (n == 1) {
                    performDraw.setEnabled(true);
                }
                else if (n == 0) {
                    performDraw.setEnabled(false);
                }
            }
            else if (prop.equals(Draw.ENTRY)) {
            }
        }
    };
    
    // Public Constructors
    
    public DrawFrame(Draw draw) {
        super();
        // The window never closes itself. Controller.doCloseWindow decides what closing means.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Controller.doCloseWindow(DrawFrame.this);
            }
        });
        setMenuBar(new MenuBar());
        JPanel c = (JPanel) getContentPane();
        c.setLayout(new BorderLayout(12, 12));
        c.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        
        // Now start putting the actual components
        // in the frame.

        imagePanel = new ImagePanel();
        imagePanel.setBorder(BorderFactory.createEtchedBorder());
        imagePanel.setPreferredSize(new Dimension(300, 250));
        c.add(imagePanel, BorderLayout.NORTH);
        
        name = new JLabel(" ", SwingConstants.CENTER);
        name.setOpaque(true);
        name.setBackground(Color.white);
        name.setBorder(BorderFactory.createLineBorder(Color.gray));
        name.setFont(new Font("Helvetica", Font.PLAIN, 36));
        c.add(name, BorderLayout.CENTER);
        
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        c.add(p, BorderLayout.SOUTH);
        
        performDraw = new JButton(Resource.getLocalizedString("draw_draw"));
        performDraw.setToolTipText(Resource.getLocalizedString("draw_draw_help"));
        p.add(performDraw);
        
        // Now handle various frame wide items.

        getRootPane().setDefaultButton(performDraw);
        pack();
        
        int n = instances.size();
        // The cascade offset counts frames currently in instances, not all frames ever built. With
        // two open frames on Mac OS X the new one goes to (20, 62).
        setLocation(LEFT_POSITION + n*10, TOP_POSITION + n*20);
        index++;
        
        // We need to listen to all button presses,
        // and act appropriately.
   
        performDraw.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object src = e.getSource();
                if (src == performDraw) {
                    doDraw();
                }
            }
        });
        
        // Drag and drop is set up only on runtimes whose version does not start with "1.1".
        // ImagePanel picks its prompt text by the same test.
        if (!System.getProperty("java.version").startsWith("1.1")) {
            new DragAndDropHandler(imagePanel, this);
        }
        
        // Must come after setMenuBar and after performDraw is created, because setDraw casts
        // getMenuBar() and enables or disables both.
        setDraw(draw);
    }
    
    // Public Methods

    /** Get DrawFrame.this.draw
     *  
     *  @return  the draw object
     */
    public Draw getDraw() {
        return draw;
    }
    
    /** Set DrawFrame.this.draw
     * 
     *  @param draw  the draw object to set
     */
    public void setDraw(Draw draw) {
        // Detaches from the previous draw so its changes stop updating this frame. The new draw
        // must not be null, since it is dereferenced at once.
        if (this.draw != null) {
            this.draw.removePropertyChangeListener(drawListener);
        }
        this.draw = draw;
        
        if (draw.getFile() != null) {
            setTitle(draw.getName());
        }
        else {
            // index was incremented in the constructor before this call. The first frame gets the
            // plain untitled title. The third frame built gets untitled_index with "3", even if
            // earlier frames have since closed.
            if (index == 1) {
                setTitle(Resource.getLocalizedString("untitled"));
            }
            else {
                setTitle(Resource.getLocalizedString("untitled_index",
                                             String.valueOf(index)));
            }
        }
        
        performDraw.setEnabled(draw.getEntryCount() != 0);
        
        File imf = draw.getImageFile();
        if (imf != null) {
            imagePanel.setImage(Resource.getImage(imf));
            ((MenuBar)getMenuBar()).drawClearImage.setEnabled(true);
        }
        else {
            imagePanel.setImage(null);
            ((MenuBar)getMenuBar()).drawClearImage.setEnabled(false);
        }
        
        draw.addPropertyChangeListener(drawListener);
    }
    
    // Package Access Methods
    
    final void doDraw() {
        // The button stays disabled until DrawThread ends, so it can't start a second draw on this
        // frame while one is running.
        performDraw.setEnabled(false);
        int min = draw.getMinimumIterations(),
            max = draw.getMaximumIterations();
        // Yields an iteration count from min up to max - 1. With min 50 and max 100 the result
        // lies in 50..99. When max equals min it is exactly min.
        int iterationCount = min + (int) (Math.random() * (max - min));
        new DrawThread(this, iterationCount).start();
    }
    
    /** Return the most recently used instance of DrawFrame
     *  that is still visible to the user.
     * 
     */
    public static DrawFrame getFrontInstance() {
        // Element 0 is the most recently shown or activated frame. Returns null when no frame is
        // open.
        synchronized (instances) {
            return instances.size() > 0 ?
                   (DrawFrame) instances.elementAt(0) : null;
        }
    }
    
    /** Return an array of all of the currently visible
     *  instances of DrawFrame.
     * 
     */
    public static DrawFrame[] getInstances() {
        synchronized (instances) {
            DrawFrame[] array = new DrawFrame[instances.size()];
            instances.copyInto(array);
            return array;
        }
    }
    
    // Augmented Superclass Methods
    
    public void show() {
        // Moves this frame to the head of instances, which is kept in most recently shown or
        // activated order.
        super.show();
        synchronized (instances) {
            instances.removeElement(this);
            instances.insertElementAt(this, 0);
        }
    }
    
    protected void processWindowEvent(WindowEvent e) {
        switch (e.getID()) {
        case WindowEvent.WINDOW_OPENED:
            break;
        case WindowEvent.WINDOW_CLOSING:
            break;
        // A closed frame leaves instances, so getFrontInstance and getInstances only report frames
        // still open.
        case WindowEvent.WINDOW_CLOSED:
            synchronized (instances) {
                instances.removeElement(this);
            }
            break;
        case WindowEvent.WINDOW_ICONIFIED:
            break;
        case WindowEvent.WINDOW_DEICONIFIED:
            break;
        case WindowEvent.WINDOW_ACTIVATED:
            synchronized (instances) {
                instances.removeElement(this);
                instances.insertElementAt(this, 0);
            }
            break;
        case WindowEvent.WINDOW_DEACTIVATED:
            break;
        default:
        }
        super.processWindowEvent(e);
    }
    
    // Private Inner Classes
    
    private static class DrawThread extends Thread {
        private int iterationCount;
        private Updater updater;
        private final DrawFrame frame;
        
        public DrawThread(DrawFrame frame, int iterationCount) {
            this.frame = frame;
            this.updater = this.frame.new Updater();
            this.iterationCount = iterationCount;
        }
        
        /**
         * Shows a randomly picked running entry every 10 ms for iterationCount rounds. The entry
         * picked in the last round becomes the winner.
         */
        public void run() {
            try {
                Entry[] entries = frame.draw.getRunningEntries();
                if (entries.length > 0) {
                    Entry en = null;
                    int index;
                    String txt = null;
                    for (int i = 0; i < iterationCount; i++) {
                        index = (int) (Math.random() * entries.length);
                        en = entries[index];
                        txt = en.getName();
                        // Entries without a name are shown by their number.
                        if (txt == null) {
                            txt = en.getNumber();
                        }
                        updater.setText(txt);
                        SwingUtilities.invokeLater(updater);
                        sleep(10);
                    }
                    en.setWinner(true);
                    
                    // Saves only when auto-save is on and the draw already has a file; an unsaved
                    // draw is never written here.
                    if (frame.draw.isSavingAutomatically() &&
                            frame.draw.getFile() != null) {
                        try {
                            frame.draw.save();
                        }
                        catch (IOException ex) {
                            Controller.showSaveError(frame, ex);
                        }
                    }
                }
            }
            catch (InterruptedException ex) {
                System.out.println(ex);
            }
            
            // Runs whether the draw finished, found no running entries or was interrupted, so the
            // button is always turned back on. It is queued to the event thread because Swing
            // components belong to that thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.performDraw.setEnabled(true);
                }
            });
        }
    }
    
    private class Updater implements Runnable {
        private String text;
        
        public void setText(String text) {
            this.text = text;
        }
        
        public void run() {
            name.setText(text);
        }
    }
    
    // Public Classes
    
    public class ImagePanel extends JPanel {
        private Image image;
        private boolean highlighted = false;
        private String message;
        
        public ImagePanel() {
            super();
            setFont(new Font("Helvetica", Font.PLAIN, 12));
            if (System.getProperty("java.version").startsWith("1.1")) {
                message = Resource.getLocalizedString("draw_choose_an_image");
            }
            else {
                message = Resource.getLocalizedString("draw_drag_an_image");
            }
        }
        
        public void setImage(Image image) {
            this.image = image;
            repaint();
        }
        
        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            repaint();
        }
        
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            Dimension s = getSize();
            Insets i = getInsets();
            
            if (image != null) {
                g.drawImage(image, (s.width - image.getWidth(this))/2,
                            (s.height - image.getHeight(this))/2, this);
            }
            else {
                g.setColor(Color.gray);
                FontMetrics fm = g.getFontMetrics();
                int x = (s.width - fm.stringWidth(message))/2;
                // Baseline for vertically centred text. With height 250 and ascent 12 this gives
                // (250 - 12) / 2 + 12 = 131.
                int y = (s.height - fm.getAscent())/2 + fm.getAscent();
                g.drawString(message, x, y);
            }
            
            if (highlighted) {
                g.setColor(SystemColor.textHighlight);
                // Two nested rectangles inside the insets form a 2-pixel highlight. The -1 and -3
                // are needed because drawRect covers width + 1 pixels.
                g.drawRect(i.left, i.top,
                           s.width - i.left - i.right - 1,
                           s.height - i.top - i.bottom - 1);
                g.drawRect(i.left+1, i.top+1,
                           s.width - i.left - i.right - 3,
                           s.height - i.top - i.bottom - 3);
            }
        }
    }
}
