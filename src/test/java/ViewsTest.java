/*
 * Tests the editor's three orthographic views (TOP, FRONT and the LEFT one) and its 3D view by
 * sending synthetic mouse and key events and then reading the model, the selection, the view
 * offsets and scale, and rendered pixels. Each test starts from the same car model with reset
 * views and component 0 chosen. Any setting that lives on the editor windows, such as a checkbox,
 * a menu item or a 3D rotation, is put back in a finally block so later tests see the same start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.media.j3d.TransformGroup;

import org.junit.Before;
import org.junit.Test;

/** The three views, 100 pixels a unit, and the 3D view. */
public class ViewsTest {
	/**
	 * Each test instance takes its editor from Ui.start; the fields below are read from it and
	 * from the static ASCObjectEd.aoe.
	 */
	ASCEd ae = Ui.start();

	/**
	 * Reopening the model before every test undoes moves, selections and new points from the
	 * previous test.
	 */
	@Before
	public void openModel() throws IOException {
		Ui.open(Ui.carModel("Views"));
		Ui.resetViews();
		Ui.choose(ASCObjectEd.aoe.ch, 0);
	}

	@Test
	public void altClickMakesAComponentAndAddsAPointWhereClicked() {
		Ui.newModel("Clicked");
		// Centre of the TOP canvas; at 100 pixels a unit, the offsets (50, 20) give x = 0.5 and z
		// = 0.2.
		int cx = ae.cxz.getWidth() / 2, cy = ae.cxz.getHeight() / 2;
		// TOP shows x to the right and z downwards.
		Ui.mouse(ae.cxz, MouseEvent.MOUSE_CLICKED, cx + 50, cy + 20, InputEvent.ALT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(1, CarEdImpl.grp.vObjects.size());
		BBModelVertex v = Ui.point(0, 0);
		assertEquals(0.5f, v.x, 1e-5);
		assertEquals(0.0f, v.y, 0);
		assertEquals(0.2f, v.z, 1e-5);
		assertSame(v, CarEdImpl.curVert);
		assertSame(v, CarEdImpl.getSelected().elementAt(0));
	}

	@Test
	public void ctrlBoxSelectsAndShiftBoxDeselectsInTheCurrentOrAllVisibleComponents() {
		// A box round the whole model in the FRONT view
		BBModelVertex top = Ui.point(0, 2), bottom = Ui.point(1, 1);
		// The box runs from BODY's top point to the other corner point, so it encloses the whole
		// model in FRONT, yet only the current component's 4 points are taken.
		Ui.box(ae.cxy, top, bottom, InputEvent.CTRL_DOWN_MASK);
		assertEquals(4, CarEdImpl.getSelected().size());
		// A zero-size Shift box on a single point removes just that point: 4 - 1 = 3.
		Ui.box(ae.cxy, Ui.point(0, 0), Ui.point(0, 0), InputEvent.SHIFT_DOWN_MASK);
		assertEquals(3, CarEdImpl.getSelected().size());
		assertFalse(CarEdImpl.getSelected().contains(Ui.point(0, 0)));

		Ui.check(ASCObjectEd.aoe.cbAllVis, true);
		try {
			Ui.box(ae.cxy, top, bottom, InputEvent.CTRL_DOWN_MASK);
			// With all visible components searched, the same box finds 7 points, so BODY holds 4
			// and the other components 3.
			assertEquals(7, CarEdImpl.getSelected().size());
			Ui.check(ASCObjectEd.aoe.cbVisible, false); // BODY hidden
			// A plain click in an empty corner clears the selection before BODY is hidden and the
			// box is redone.
			Ui.mouse(ae.cxy, MouseEvent.MOUSE_CLICKED, 5, 5, InputEvent.BUTTON1_DOWN_MASK);
			assertEquals(0, CarEdImpl.getSelected().size());
			Ui.box(ae.cxy, top, bottom, InputEvent.CTRL_DOWN_MASK);
			assertEquals(3, CarEdImpl.getSelected().size());
		} finally {
			Ui.check(ASCObjectEd.aoe.cbAllVis, false);
		}
	}

	@Test
	public void rightDragMovesTheSelectedPointsByTheDraggedDistance() {
		Ui.key(KeyEvent.VK_Q, 0);
		Ui.key(KeyEvent.VK_Q, 0); // BODY's (1,1,0)
		// FRONT shows x to the left and y upwards.
		Ui.drag(ae.cxy, 200, 200, 230, 140, InputEvent.BUTTON3_DOWN_MASK);
		assertEquals(0.7f, Ui.point(0, 2).x, 1e-5);
		assertEquals(1.6f, Ui.point(0, 2).y, 1e-5);
		assertEquals(0.0f, Ui.point(0, 2).z, 0);
	}

	@Test
	public void leftDragPansAltDragZoomsAndTheStatusLineShowsCoordinates() {
		// Panning by (+30, +15) pixels at 100 pixels a unit shifts offsetX by 0.3 and offsetY by
		// -0.15, since screen y points down.
		Ui.drag(ae.cxy, 200, 200, 230, 215, InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(0.3, ae.cxy.offsetX, 1e-9);
		assertEquals(-0.15, ae.cxy.offsetY, 1e-9);
		// A 50-pixel Alt drag takes the scale from 100 to 150, one scale unit a pixel.
		Ui.drag(ae.cxy, 200, 200, 250, 200, InputEvent.ALT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(150, ae.cxy.scale, 1e-9);

		Ui.resetViews();
		int cx = ae.cxy.getWidth() / 2, cy = ae.cxy.getHeight() / 2;
		// With the views reset, (+50, -25) pixels reads as x = -0.5 (x grows leftwards) and y =
		// 0.25.
		Ui.mouse(ae.cxy, MouseEvent.MOUSE_MOVED, cx + 50, cy - 25, 0);
		assertEquals("x:-0.5 y:0.25", ae.lStatus.getText());
	}

	@Test
	public void showAxisDrawsTheAxesAndRefreshRedrawsViewsAnd3DView() {
		int cx = ae.cxy.getWidth() / 2, cy = ae.cxy.getHeight() / 2;
		BufferedImage front = (BufferedImage) ae.cxy.buffer;
		// 150 pixels right of the centre lies on the x axis at 1.5 units; only the low 24 bits are
		// compared, so alpha is ignored.
		assertEquals(0x00ff00, front.getRGB(cx + 150, cy) & 0xffffff); // -X
		Ui.check(ae.miAxis, false);
		try {
			assertEquals(0, front.getRGB(cx + 150, cy) & 0xffffff);
		} finally {
			Ui.check(ae.miAxis, true);
		}

		TransformGroup scene = ae.crot.tgObject;
		Ui.press(ae.bRedraw);
		// A new transform group shows the 3D scene was rebuilt, not only repainted.
		assertNotSame(scene, ae.crot.tgObject);
	}

	static boolean textured(int rgb) {
		return rgb == 0x336699;
	}

	static boolean red(int rgb) {
		// Accepts pixels whose top byte is above 120 and whose two lower bytes are each below 30.
		return (rgb >> 16) > 120 && (rgb >> 8 & 0xff) < 30 && (rgb & 0xff) < 30;
	}

	@Test
	public void the3DViewShowsEachVisibleComponentColouredOrTextured() {
		// Polled through Ui.eventually rather than sampled once; 1000 pixels is the threshold for
		// a component counting as shown.
		assertTrue(Ui.eventually(() -> Ui.pixels(ae.crot, ViewsTest::textured) > 1000 && Ui.pixels(ae.crot, ViewsTest::red) > 1000));
		Ui.check(ASCObjectEd.aoe.cbVisible, false); // BODY hidden
		assertTrue(Ui.eventually(() -> Ui.pixels(ae.crot, ViewsTest::textured) == 0 && Ui.pixels(ae.crot, ViewsTest::red) > 1000));
	}

	@Test
	public void dragRotatesAndScalesThe3DView() {
		float rotY = ae.crot.rotY, rotX = ae.crot.rotX;
		double scale = ae.crot.scale;
		try {
			Ui.drag(ae.crot, 100, 100, 180, 140, InputEvent.BUTTON1_DOWN_MASK);
			assertEquals(rotY + 1.0f, ae.crot.rotY, 1e-5);
			assertEquals(rotX + 0.5f, ae.crot.rotX, 1e-5);

			Ui.drag(ae.crot, 100, 100, 110, 100, InputEvent.BUTTON3_DOWN_MASK);
			// A 10-pixel right drag adds 10 divided by the FRONT view's scale, 0.1 at 100 pixels a
			// unit.
			assertEquals(scale + 10 / ae.cxy.scale, ae.crot.scale, 1e-9);
		} finally {
			// Reverse drags undo the rotation and scale so the 3D view starts unchanged in later
			// tests.
			Ui.drag(ae.crot, 180, 140, 100, 100, InputEvent.BUTTON1_DOWN_MASK);
			Ui.drag(ae.crot, 110, 100, 100, 100, InputEvent.BUTTON3_DOWN_MASK);
		}
	}
}
