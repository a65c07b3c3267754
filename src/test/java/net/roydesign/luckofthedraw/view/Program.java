package net.roydesign.luckofthedraw.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.roydesign.luckofthedraw.LuckOfTheDraw;
import net.roydesign.luckofthedraw.model.Draw;

import static org.junit.Assert.fail;

/**
 * Starts Luck of the Draw once, as its users do, and drives its windows
 * as a person would.
 */
public class Program
{
	/**
	 * Test files and preferences live in the working directory.
	 */
	public static final File DIR = new File(System.getProperty("user.dir"));
	public static final File PREFERENCES = new File(DIR, "Luck of the Draw Preferences");
	private static boolean started;

	/**
	 * Both test classes call this, and the flag makes the program start only once per JVM.
	 */
	public static synchronized void start() throws Exception {
		if (started) return;
		started = true;
		// Known preferences give every run English text and defaults of 7 and 9.
		Files.writeString(PREFERENCES.toPath(),
			"Locale=en\nDefaultMinimumIterations=7\nDefaultMaximumIterations=9\n");
		LuckOfTheDraw.main(new String[0]);
	}

	public static MenuBar menus(Frame frame) {
		return (MenuBar)frame.getMenuBar();
	}

	/** Chooses a menu item, as a click on it does */
	public static void choose(MenuItem item) throws Exception {
		// Posting the event goes through the event queue as a click does. sync then waits until it
		// is handled; a modal dialog it opens keeps dispatching events, so this still returns.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
		sync();
	}

	/** Returns the draw that Open reads from the file */
	public static Draw opened(File file) throws Exception {
		Draw draw = new Draw();
		draw.load(file);
		return draw;
	}

	public static DrawFrame newDraw() throws Exception {
		List before = Arrays.asList(DrawFrame.getInstances());
		choose(menus(DrawFrame.getFrontInstance()).fileNewDraw);
		return waitFor(() -> {
			for (DrawFrame f : DrawFrame.getInstances())
				if (!before.contains(f) && f.isShowing()) return f;
			return null;
		});
	}

	/** Clicks the button, which may open a modal dialog */
	public static void click(AbstractButton button) throws Exception {
		// invokeAndWait around doClick would block until a modal dialog closed. Queued this way,
		// sync returns as soon as the dialog is up.
		SwingUtilities.invokeLater(button::doClick);
		sync();
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static void sync() throws Exception {
		edt(() -> {});
	}

	public static <T> T waitFor(Callable<T> c) throws Exception {
		// 200 tries 50 ms apart give up after about 10 seconds.
		for (int i = 0; i < 200; i++) {
			T t = c.call();
			// Both null and FALSE mean not yet.
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}

	/** Returns the newest showing window of the type */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		return waitFor(() -> {
			Window[] windows = Window.getWindows();
			// Newer windows come later in the array, so the scan runs backwards.
			for (int i = windows.length - 1; i >= 0; i--)
				if (type.isInstance(windows[i]) && windows[i].isShowing()) return type.cast(windows[i]);
			return null;
		});
	}

	/** Returns the components of the type inside the container, in order */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) list.add(type.cast(child));
			// Depth first, so the list follows the order of the layout. Swing components are
			// containers too, so their children are searched as well.
			if (child instanceof Container) list.addAll(all((Container)child, type));
		}
		return list;
	}

	public static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText())) return b;
		throw new AssertionError("no button " + text);
	}

	/** Answers the question on screen with the button of that text */
	public static void answer(String text) throws Exception {
		JDialog d = waitFor(() -> {
			// A question is any showing dialog that contains an option pane.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()
					&& !all((JDialog)w, JOptionPane.class).isEmpty()) return (JDialog)w;
			return null;
		});
		click(button(d, text));
	}

	/** Answers the file dialog on screen with the file, or cancels it when null */
	public static FileDialog answerFile(File file) throws Exception {
		FileDialog d = window(FileDialog.class);
		Thread.sleep(300);
		if (file != null) d.setDirectory(file.getParent());
		d.setFile(file != null ? file.getName() : null);
		// Hiding the file dialog ends its modal show, and the program reads the file set above.
		// Null means Cancel.
		d.setVisible(false);
		sync();
		return d;
	}
}
