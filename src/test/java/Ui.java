import java.awt.AWTException;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/**
 * Starts the program once as CarEd.main does and drives its windows as a user would: menu
 * items, keys on the Refresh button, mouse events in the views, and answers to the modal
 * dialogs they open. The program runs in the working folder the build gives the tests.
 */
class Ui {
	static final File dir = new File("").getAbsoluteFile();

	static synchronized ASCEd start() {
		if (ASCEd.ae == null) CarEd.main(new String[0]);
		return ASCEd.ae;
	}

	/** Runs r on the event thread; the task ends when r returns, after any dialog it opened. */
	static FutureTask<Object> later(Runnable r) {
		FutureTask<Object> t = new FutureTask<>(r, null);
		EventQueue.invokeLater(t);
		return t;
	}

	static void finish(FutureTask<Object> t) {
		try {
			t.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void now(Runnable r) {
		finish(later(r));
	}

	static FutureTask<Object> clickLater(MenuItem mi) {
		return later(() -> mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand())));
	}

	static void click(MenuItem mi) {
		finish(clickLater(mi));
	}

	static FutureTask<Object> pressLater(Button b) {
		return later(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
	}

	static void press(Button b) {
		finish(pressLater(b));
	}

	/** Waits for a showing window of the given class, such as a modal dialog. */
	static <T extends Window> T window(Class<T> c) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing()) return c.cast(w);
			sleep(50);
		}
		throw new AssertionError("no " + c.getName() + " showing");
	}

	static Button button(Container c, String label) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof Button && label.equals(((Button) comp).getLabel())) return (Button) comp;
			if (comp instanceof Container) {
				Button b = button((Container) comp, label);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Presses a button of the showing dialog of that class and returns the dialog. */
	static <T extends Dialog> T answer(Class<T> c, String label) {
		T d = window(c);
		press(button(d, label));
		return d;
	}

	static void name(String name) {
		NameDialog nd = window(NameDialog.class);
		now(() -> nd.tfName.setText(name));
		press(nd.bOk);
	}

	/** Picks a file in the showing file dialog, or cancels it with null. */
	static void file(File f) {
		FileDialog fd = window(FileDialog.class);
		now(() -> {
			// The dialog's own fields take the answer once it is closed.
			fd.setVisible(false);
			fd.setDirectory(f == null ? null : f.getParent() + File.separator);
			fd.setFile(f == null ? null : f.getName());
		});
	}

	static void choose(Choice c, int idx) {
		now(() -> {
			c.select(idx);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getSelectedItem(), ItemEvent.SELECTED));
		});
	}

	static void choose(List l, int idx) {
		now(() -> {
			l.select(idx);
			l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, idx, ItemEvent.SELECTED));
		});
	}

	static void check(Checkbox c, boolean on) {
		now(() -> {
			c.setState(on);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(), on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	static void check(CheckboxMenuItem c, boolean on) {
		now(() -> {
			c.setState(on);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(), on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	static void type(TextField tf, String text) {
		now(() -> {
			tf.setText(text);
			tf.dispatchEvent(new TextEvent(tf, TextEvent.TEXT_VALUE_CHANGED));
		});
	}

	/** The text a message box shows. */
	static String text(MessageBox mb) {
		return ((MLL) mb.getComponent(0)).text;
	}

	/** Presses OK in the error box that action opens and returns its text. */
	static String error(MenuItem action) {
		FutureTask<Object> t = clickLater(action);
		MessageBox mb = answer(MessageBox.class, "OK");
		finish(t);
		return text(mb);
	}

	/** Presses a key on the Refresh button, which has the main window's key listener. */
	static FutureTask<Object> keyLater(int code, int modifiers) {
		Button b = ASCEd.ae.bRedraw;
		return later(() -> b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	static void key(int code, int modifiers) {
		finish(keyLater(code, modifiers));
	}

	static void mouse(Component c, int id, int x, int y, int modifiers) {
		int button = (modifiers & MouseEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		now(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button)));
	}

	/** Presses at one point, drags to another and releases, with the given modifiers held. */
	static void drag(Component c, int x1, int y1, int x2, int y2, int modifiers) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, modifiers);
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, modifiers);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, modifiers);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, modifiers);
	}

	static BBModelObject component(int i) {
		return (BBModelObject) CarEdImpl.grp.vObjects.elementAt(i);
	}

	static BBModelVertex point(int component, int i) {
		return (BBModelVertex) component(component).vVerts.elementAt(i);
	}

	/** A box dragged in a view round two model points, with Ctrl to select or Shift to deselect. */
	static void box(ASCCan c, BBModelVertex a, BBModelVertex b, int modifier) {
		java.awt.Point p = c.getPoint(a), q = c.getPoint(b);
		drag(c, Math.min(p.x, q.x) - 5, Math.min(p.y, q.y) - 5, Math.max(p.x, q.x) + 5, Math.max(p.y, q.y) + 5, modifier | MouseEvent.BUTTON1_DOWN_MASK);
	}

	/** Puts the three views back to 100 pixels a unit, centred on the origin. */
	static void resetViews() {
		ASCEd ae = ASCEd.ae;
		now(() -> {
			for (ASCCan c : new ASCCan[] {ae.czy, ae.cxy, ae.cxz}) {
				c.scale = 100;
				c.offsetX = c.offsetY = 0;
				c.refresh();
			}
		});
	}

	/** Counts the pixels of a component on the screen whose colour passes the test. */
	static int pixels(Component c, IntPredicate rgb) {
		try {
			BufferedImage img = new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
			int n = 0;
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					if (rgb.test(img.getRGB(x, y) & 0xffffff)) n++;
			return n;
		} catch (AWTException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the condition holds, as for the 3D view, which renders on its own thread. */
	static boolean eventually(BooleanSupplier b) {
		long end = System.currentTimeMillis() + 15000;
		while (!b.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			sleep(100);
		}
		return true;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.replace("\n", "\r\n").getBytes());
		return f;
	}

	/**
	 * An OBJ 1.10 model in its car folder, of two components: BODY, a square of two faces with the first texture if
	 * there is one, and DOOR, a triangle below it whose first point lies on BODY's second.
	 * groups and textures are lines of those sections.
	 */
	static File obj(String car, String groups, String textures) throws IOException {
		return write(new File(dir, car + "/" + car + ".OBJ"), "J3DOBJ1.10\nModelName " + car + "\nObjects 2\n"
				+ "Object BODY\nTexture " + (textures.isEmpty() ? 0 : 1) + "\nMap Top\nVerts 4\nPoint 0.0 0.0 0.0\nPoint 1.0 0.0 0.0\n"
				+ "Point 1.0 1.0 0.0\nPoint 0.0 1.0 0.0\nFaces 2\nFace 0 1 2\nFace 0 2 3\n<<End of Object>>\n"
				+ "Object DOOR\nTexture 0\nMap Front\nVerts 3\nPoint 1.0 0.0 0.0\nPoint 0.0 -1.0 0.0\n"
				+ "Point 1.0 -1.0 0.5\nFaces 1\nFace 0 1 2\n<<End of Object>>\n"
				+ "Groups " + lines(groups) + groups + "Textures " + lines(textures) + textures);
	}

	static String lines(String s) {
		return s.split("\n", -1).length - 1 + "\n";
	}

	/** The two-component model with a master group and one texture: Compile Model builds it. */
	static File carModel(String car) throws IOException {
		tif(new File(dir, car + "/tiffrgb/paint.tif"), image(4, 4, 0x336699));
		return obj(car, "BODY 0 true 0 1\n", "PAINT paint\n");
	}

	static void open(File f) {
		FutureTask<Object> t = clickLater(ASCEd.ae.miOpen);
		file(f);
		finish(t);
	}

	static void newModel(String car) {
		FutureTask<Object> t = clickLater(ASCEd.ae.miNew);
		name(car);
		finish(t);
	}

	static BufferedImage image(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		return img;
	}

	/** Writes an uncompressed little-endian RGB TIFF in one strip. */
	static File tif(File f, BufferedImage img) throws IOException {
		return tif(f, img, ByteOrder.LITTLE_ENDIAN, false, false, img.getHeight());
	}

	/**
	 * Writes an RGB TIFF in that byte order, in strips of that many rows, each LZW-coded where lzw is set and
	 * differenced along its rows (predictor 2) where predictor is set. Sizes, compression and predictor are SHORT
	 * values, strip offsets and lengths LONG ones.
	 */
	static File tif(File f, BufferedImage img, ByteOrder order, boolean lzw, boolean predictor, int rows) throws IOException {
		int w = img.getWidth(), h = img.getHeight(), strips = (h + rows - 1) / rows;
		int table = 8 + 2 + 8 * 12 + 4, first = strips > 1 ? table + 8 * strips : table, end = first;
		byte[][] data = new byte[strips][];
		for (int s = 0; s < strips; s++) {
			ByteBuffer raw = ByteBuffer.allocate(Math.min(rows, h - s * rows) * w * 3);
			for (int y = s * rows; y < Math.min(h, s * rows + rows); y++)
				for (int x = 0; x < w; x++) {
					int rgb = img.getRGB(x, y), left = predictor && x > 0 ? img.getRGB(x - 1, y) : 0;
					raw.put((byte) ((rgb >> 16) - (left >> 16))).put((byte) ((rgb >> 8) - (left >> 8))).put((byte) (rgb - left));
				}
			data[s] = lzw ? lzw(raw.array()) : raw.array();
			end += data[s].length;
		}
		int[][] tags = {{0x100, 3, w}, {0x101, 3, h}, {0x103, 3, lzw ? 5 : 1}, {0x111, 4, strips > 1 ? table : first}, {0x115, 3, 3},
				{0x116, 3, rows}, {0x117, 4, strips > 1 ? table + 4 * strips : data[0].length}, {0x13d, 3, predictor ? 2 : 1}};
		ByteBuffer b = ByteBuffer.allocate(end).order(order);
		byte mark = (byte) (order == ByteOrder.BIG_ENDIAN ? 'M' : 'I');
		b.put(mark).put(mark).putShort((short) 42).putInt(8).putShort((short) tags.length);
		for (int[] t : tags) {
			b.putShort((short) t[0]).putShort((short) t[1]).putInt(t[1] == 4 ? strips : 1);
			if (t[1] == 3)
				b.putShort((short) t[2]).putShort((short) 0);
			else
				b.putInt(t[2]);
		}
		b.putInt(0);
		for (int s = 0, at = first; s < strips && strips > 1; at += data[s++].length)
			b.putInt(table + 4 * s, at).putInt(table + 4 * (strips + s), data[s].length);
		b.position(first);
		for (byte[] d : data)
			b.put(d);
		f.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(b.array());
		}
		return f;
	}

	/** LZW codes of 9 bits, high bit first: CLEAR, each byte as its own code, EOI; for up to 253 bytes. */
	static byte[] lzw(byte[] data) {
		int[] codes = new int[data.length + 2];
		codes[0] = 256;
		for (int i = 0; i < data.length; i++)
			codes[i + 1] = data[i] & 0xff;
		codes[data.length + 1] = 257;
		byte[] out = new byte[codes.length * 9 / 8 + 2];
		for (int i = 0; i < codes.length * 9; i++)
			if ((codes[i / 9] >> (8 - i % 9) & 1) != 0)
				out[i / 8] |= 0x80 >> (i % 8);
		return out;
	}
}
