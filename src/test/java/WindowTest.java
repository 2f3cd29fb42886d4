/*
 * Checks that the editor and the component editor come up side by side with four view panes
 * arranged two by two. It also checks that a split position set by dragging keeps the same
 * fraction of the width after the window is resized, then restores both the split and the size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** The start, and the split panels that hold the four views. */
public class WindowTest {
	ASCEd ae = Ui.start();

	static Rectangle onScreen(Component c) {
		return new Rectangle(c.getLocationOnScreen(), c.getSize());
	}

	@Test
	public void startShowsTheViewsThe3DViewAndTheComponentEditor() {
		assertTrue(ae.isShowing());
		assertTrue(ASCObjectEd.aoe.isShowing());
		// The component editor must lie wholly to the left of the main window.
		assertTrue(ASCObjectEd.aoe.getX() + ASCObjectEd.aoe.getWidth() <= ae.getX());

		Rectangle left = onScreen(ae.czy), top = onScreen(ae.cxz), front = onScreen(ae.cxy), view3d = onScreen(ae.crot);
		for (Rectangle r : new Rectangle[] {left, top, front, view3d})
			assertTrue(r.width > 100 && r.height > 100);
		// LEFT above TOP on the left, FRONT above the 3D view on the right
		assertEquals(left.x, top.x);
		assertTrue(top.y >= left.y + left.height);
		assertEquals(front.x, view3d.x);
		assertTrue(view3d.y >= front.y + front.height);
		assertEquals(left.y, front.y);
		assertTrue(front.x >= left.x + left.width);

		for (ASCCan c : new ASCCan[] {ae.czy, ae.cxy, ae.cxz})
			assertNotNull(c.buffer);
	}

	double share() {
		// Width of the LEFT pane as a fraction of spMain's width less 12 pixels.
		return ae.czy.getWidth() / (double) (ae.spMain.getWidth() - 12);
	}

	@Test
	public void aDraggedSplitKeepsItsShareWhenTheWindowIsResized() {
		Dimension size = ae.getSize();
		try {
			// Dragging to 30% of that width plus 6 puts the split at 0.3; with a width of 1012, x
			// is 306.
			Ui.mouse(ae.spMain, MouseEvent.MOUSE_DRAGGED, (ae.spMain.getWidth() - 12) * 3 / 10 + 6, 20, MouseEvent.BUTTON1_DOWN_MASK);
			assertEquals(0.3, share(), 0.01);
			Ui.now(() -> {
				ae.setSize(size.width - 200, size.height);
				ae.validate();
			});
			assertEquals(size.width - 200, ae.getWidth());
			// After the window is 200 pixels narrower, the share is still 0.3 within 0.01, so the
			// split keeps its fraction rather than its pixel position.
			assertEquals(0.3, share(), 0.01);
		} finally {
			// Moving the split back to half and restoring the size leaves the window as later
			// tests expect.
			Ui.mouse(ae.spMain, MouseEvent.MOUSE_DRAGGED, (ae.spMain.getWidth() - 12) / 2 + 6, 20, MouseEvent.BUTTON1_DOWN_MASK);
			Ui.now(() -> {
				ae.setSize(size);
				ae.validate();
			});
		}
	}
}
