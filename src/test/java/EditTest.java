/*
 * Reopens the Edit model before each test with the views reset and BODY chosen, then drives menu
 * items and keys through Ui helpers and checks points, faces, selection and status.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.media.j3d.TransformGroup;

import org.junit.Before;
import org.junit.Test;

/** The Edit menu and the keys on the Refresh button, on BODY and DOOR of the test model. */
public class EditTest {
	ASCEd ae = Ui.start();

	@Before
	public void openModel() throws IOException {
		Ui.open(Ui.obj("Edit", "", ""));
		Ui.resetViews();
		Ui.choose(ASCObjectEd.aoe.ch, 0);
	}

	/**
	 * Gives a face's three point indices spaced apart, the form the asserts compare;
	 * ComponentEditorTest uses it too.
	 */
	static String face(BBModelFace f) {
		return f.a + " " + f.b + " " + f.c;
	}

	/** A right drag in the TOP view, where the model's x follows the mouse, 100 pixels a unit. */
	void moveRight(int pixels) {
		Ui.drag(ae.cxz, 100, 100, 100 + pixels, 100, MouseEvent.BUTTON3_DOWN_MASK);
	}

	@Test
	public void undoAndRedoAPointMoveAndACut() {
		Ui.key(KeyEvent.VK_Q, 0); // BODY's point 1 at x 1
		moveRight(10);
		// 10 pixels at 100 a unit move x from 1 to 1.1.
		assertEquals(1.1f, Ui.point(0, 1).x, 1e-5);
		Ui.click(ae.miUndo);
		assertEquals(1.0f, Ui.point(0, 1).x, 0);
		TransformGroup scene = ae.crot.tgObject;
		Ui.click(ae.miRedo);
		assertEquals(1.1f, Ui.point(0, 1).x, 1e-5);
		assertNotSame(scene, ae.crot.tgObject); // the 3D view follows

		Ui.key(KeyEvent.VK_Q, 0);
		// Cutting point 1 drops face 0, which uses it; the other face 0 2 3 becomes 0 1 2 as
		// points 2 and 3 shift down one.
		Ui.click(ae.miCut);
		assertEquals(3, Ui.component(0).vVerts.size());
		assertEquals("0 1 2", face((BBModelFace) Ui.component(0).vFaces.elementAt(0)));
		Ui.click(ae.miUndo);
		assertEquals(4, Ui.component(0).vVerts.size());
		assertEquals(2, Ui.component(0).vFaces.size());
	}

	@Test
	public void copyPasteAndCutPoints() {
		Ui.key(KeyEvent.VK_W, 0); // face 1 selects points 0, 2 and 3
		Ui.click(ae.miCopy);
		// Paste adds copies of the three selected points, 4 + 3 = 7, and selects the copies; the
		// third copy, point 6, repeats point 3 at (0, 1).
		Ui.click(ae.miPaste);
		BBModelObject body = Ui.component(0);
		assertEquals(7, body.vVerts.size());
		assertEquals(3, CarEdImpl.getSelected().size());
		assertSame(body.vVerts.elementAt(6), CarEdImpl.getSelected().elementAt(2));
		assertEquals(0.0f, Ui.point(0, 6).x, 0);
		assertEquals(1.0f, Ui.point(0, 6).y, 0);
		// The copies coincide with their originals yet are not linked to them.
		assertTrue(CarEdImpl.grp.vLinked.isEmpty());

		// Cut removes just the copies, which are in no face.
		Ui.click(ae.miCut);
		assertEquals(4, body.vVerts.size());
		assertEquals(2, body.vFaces.size());
	}

	@Test
	public void effectLinksMoveCoincidentPointsOfOtherComponents() {
		Ui.key(KeyEvent.VK_Q, 0); // BODY's point 1 lies on DOOR's point 0
		moveRight(10);
		// With effect links on, DOOR's point 0 moved along with it.
		assertEquals(1.1f, Ui.point(1, 0).x, 1e-5);

		Ui.check(ae.miEffectLinks, false);
		try {
			// Q then 1 brings point 1 back as the current and only selected point.
			Ui.key(KeyEvent.VK_Q, 0);
			Ui.key(KeyEvent.VK_1, 0);
			moveRight(10);
			assertEquals(1.2f, Ui.point(0, 1).x, 1e-5);
			assertEquals(1.1f, Ui.point(1, 0).x, 1e-5);
		} finally {
			// Restored even when an assert fails, leaving effect links on as the test found them.
			Ui.check(ae.miEffectLinks, true);
		}
	}

	@Test
	public void alignKeysKeepEachPointsSideOfZero() {
		Ui.key(KeyEvent.VK_W, 0); // (0,0,0), (1,1,0), (0,1,0)
		TransformGroup scene = ae.crot.tgObject;
		Ui.key(KeyEvent.VK_X, 0);
		assertEquals(0.0f, Ui.point(0, 2).x, 0);
		assertNotSame(scene, ae.crot.tgObject); // the views and the 3D view follow
		Ui.key(KeyEvent.VK_Y, 0);
		// Y moves point 0 from y 0 to -1 and leaves point 2 at 1.
		assertEquals(-1.0f, Ui.point(0, 0).y, 0);
		assertEquals(1.0f, Ui.point(0, 2).y, 0);

		Ui.choose(ASCObjectEd.aoe.ch, 1);
		Ui.box(ae.cxy, Ui.point(1, 1), Ui.point(1, 2), InputEvent.CTRL_DOWN_MASK); // (0,-1,0), (1,-1,0.5)
		Ui.key(KeyEvent.VK_Z, 0);
		// Z moves point 1 to z -0.5 and keeps point 2 at 0.5; with Ctrl, point 1 returns to 0.
		assertEquals(-0.5f, Ui.point(1, 1).z, 0);
		assertEquals(0.5f, Ui.point(1, 2).z, 0);
		Ui.key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals(0.0f, Ui.point(1, 1).z, 0);
	}

	@Test
	public void defineInvertAndRemoveFaceKeys() {
		BBModelObject body = Ui.component(0);
		// A Ctrl-box in the FRONT view round points 0 and 1, then one round point 3
		Ui.box(ae.cxy, Ui.point(0, 0), Ui.point(0, 1), InputEvent.CTRL_DOWN_MASK);
		Ui.box(ae.cxy, Ui.point(0, 3), Ui.point(0, 3), InputEvent.CTRL_DOWN_MASK);
		assertEquals(3, CarEdImpl.getSelected().size());

		// D builds a face from the three selected points, appends it as face 2 and makes it
		// current.
		Ui.key(KeyEvent.VK_D, 0);
		// (0,1,3) runs the edge 0-1 the way face 0 does, so it is turned round.
		assertEquals(3, body.vFaces.size());
		assertEquals("0 3 1", face(CarEdImpl.curFace));
		assertEquals(2, CarEdImpl.faceIdx);

		Ui.key(KeyEvent.VK_I, 0);
		assertEquals("0 1 3", face((BBModelFace) Ui.component(0).vFaces.elementAt(2)));

		// R removes the current face; faceIdx falls back to 1, the last left.
		Ui.key(KeyEvent.VK_R, 0);
		assertEquals(2, Ui.component(0).vFaces.size());
		assertEquals(1, CarEdImpl.faceIdx);
	}

	@Test
	public void clipboardAndUndoKeys() {
		BBModelObject body = Ui.component(0);
		Ui.key(KeyEvent.VK_Q, 0);
		Ui.key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		// Ctrl-C and Ctrl-V paste a copy of point 1, which Ctrl-X then cuts again, as the paste
		// selected it.
		Ui.key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertEquals(5, body.vVerts.size());
		Ui.key(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
		assertEquals(4, body.vVerts.size());
		Ui.key(KeyEvent.VK_W, 0);
		// Delete takes face 1's three selected points, leaving 1 of 4.
		Ui.key(KeyEvent.VK_DELETE, 0);
		assertEquals(1, body.vVerts.size());
		// A single Alt-Backspace restores all three deleted points.
		Ui.key(KeyEvent.VK_BACK_SPACE, InputEvent.ALT_DOWN_MASK);
		assertEquals(4, Ui.component(0).vVerts.size());
	}

	@Test
	public void tabCyclesTheTranslateLockAndMTogglesTheMirrorLock() {
		String[] locks = {"HORIZONTAL TRANSLATE LOCK", "VERTICAL TRANSLATE LOCK", "UNLOCKED TRANSLATION"};
		// Each Tab moves to the next translate lock and reports it in the status line; three steps
		// end unlocked, with ASCCan.mode at 0.
		for (String lock : locks) {
			Ui.key(KeyEvent.VK_TAB, 0);
			assertEquals(lock, ae.lStatus.getText());
		}
		assertEquals(0, ASCCan.mode);

		Ui.key(KeyEvent.VK_Q, 0);
		moveRight(-120); // BODY's point 1 from x 1 to -0.2
		Ui.key(KeyEvent.VK_M, 0);
		assertEquals("X Mirror lock enabled", ae.lStatus.getText());
		try {
			// A point left of zero moves the other way.
			moveRight(10);
			// From -0.2, a 0.1 move the other way gives -0.3.
			assertEquals(-0.3f, Ui.point(0, 1).x, 1e-5);
		} finally {
			// Turned off even when an assert fails, as the test found it.
			Ui.key(KeyEvent.VK_M, 0);
		}
		assertEquals("X Mirror lock disabled", ae.lStatus.getText());
		assertFalse(ASCEd.xmlock);
	}

	@Test
	public void altOneLoadsATraceImageIntoTheLeftViewAndDropsItAgain() throws IOException {
		File png = new File(Ui.dir, "trace.png");
		ImageIO.write(Ui.image(40, 20, 0xff8000), "png", png);
		// The key is pressed in a task so Ui.file can answer the file prompt it raises; finish
		// then waits for it.
		FutureTask<Object> t = Ui.keyLater(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK);
		Ui.file(png);
		Ui.finish(t);
		assertNotNull(ae.czy.trace);
		int w = ae.czy.getWidth(), h = ae.czy.getHeight();
		assertEquals(0xff8000, ((BufferedImage) ae.czy.buffer).getRGB(w / 4, h / 2 + 20) & 0xffffff);

		// Pressed again, Alt-1 clears trace instead of asking for a file.
		Ui.key(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK);
		assertNull(ae.czy.trace);
	}
}
