/*
 * Works the component editor's controls through Ui helpers on the Parts model, reopened before
 * each test with component 0 chosen, and checks both the widgets and the model state held in
 * CarEdImpl.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;

/** The component editor on the test model: BODY (4 points, 2 faces) and DOOR (3 points, 1 face). */
public class ComponentEditorTest {
	ASCEd ae = Ui.start();
	ASCObjectEd aoe = ASCObjectEd.aoe;

	@Before
	public void openModel() throws IOException {
		Ui.open(Ui.carModel("Parts"));
		// Choosing component 0 leaves its point 0 and face 0 current, the state each test starts
		// from.
		Ui.choose(aoe.ch, 0);
	}

	@Test
	public void choosingAComponentMakesItAndItsFirstPointAndFaceCurrent() {
		// The choice runs selectComponent, which loads the name, map and texture controls from
		// DOOR and makes its point 0 and face 0 current.
		Ui.choose(aoe.ch, 1);
		assertEquals(1, CarEdImpl.objIdx);
		assertSame(Ui.component(1), CarEdImpl.curObj);
		assertEquals("DOOR", aoe.tfName.getText());
		assertEquals("Front", aoe.chMap.getSelectedItem());
		assertEquals("none", aoe.chTexture.getSelectedItem());
		assertSame(Ui.point(1, 0), CarEdImpl.curVert);
		assertSame(Ui.component(1).vFaces.elementAt(0), CarEdImpl.curFace);
		assertEquals("Point 0: 1.0, 0.0, 0.0", aoe.lPoint.getText());
	}

	@Test
	public void renameNewAndRemoveComponents() {
		Ui.choose(aoe.ch, 1);
		// Each change of the field renames the component and swaps its ch entry in place.
		Ui.type(aoe.tfName, "HOOD");
		assertEquals("HOOD", Ui.component(1).name);
		assertEquals("HOOD", aoe.ch.getItem(1));

		// The new component is appended and selected, so it sits at index 2.
		Ui.press(aoe.bNew);
		assertEquals(3, CarEdImpl.grp.vObjects.size());
		assertEquals(3, aoe.ch.getItemCount());
		assertEquals(2, aoe.ch.getSelectedIndex());
		assertEquals("NewObject", aoe.tfName.getText());

		Ui.choose(aoe.ch, 0);
		Ui.press(aoe.bRemove);
		assertEquals(2, CarEdImpl.grp.vObjects.size());
		assertEquals("HOOD", aoe.ch.getItem(0));
		assertSame(Ui.component(0), CarEdImpl.curObj);
		// The master group's members follow the removal.
		assertEquals("[0]", ((C2Group) CarEdImpl.grp.vGroups.elementAt(0)).vComponents.toString());
	}

	@Test
	public void mergeJoinsPointsAndFacesAndAMergedPointCanBeCut() {
		// Run in a task so the test can reach the ObjectJoin window the press opens, then wait for
		// the press with finish.
		FutureTask<Object> t = Ui.pressLater(aoe.bMerge);
		ObjectJoin oj = Ui.window(ObjectJoin.class);
		assertEquals("DOOR", oj.li.getItem(0));
		Ui.now(() -> oj.li.select(0));
		Ui.press(oj.bOk);
		Ui.finish(t);

		assertEquals(1, CarEdImpl.grp.vObjects.size());
		assertEquals(1, aoe.ch.getItemCount());
		BBModelObject body = Ui.component(0);
		// BODY's 4 points and 2 faces plus DOOR's 3 and 1; DOOR's face now refers to points 4 to
		// 6, after BODY's four.
		assertEquals(7, body.vVerts.size());
		assertEquals(3, body.vFaces.size());
		assertEquals("4 5 6", EditTest.face((BBModelFace) body.vFaces.elementAt(2)));

		Ui.key(KeyEvent.VK_1, 0); // from point 0 back to the last, DOOR's (1,-1,0.5)
		assertEquals(0.5f, CarEdImpl.curVert.z, 0);
		// Deleting the point also drops the one face that uses it: 7 to 6 points, 3 to 2 faces.
		Ui.key(KeyEvent.VK_DELETE, 0);
		assertEquals(6, body.vVerts.size());
		assertEquals(2, body.vFaces.size());
	}

	@Test
	public void visibleAndShowOnlyThisComponent() {
		Ui.choose(aoe.ch, 1);
		Ui.check(aoe.cbVisible, false);
		assertFalse(Ui.component(1).visible);
		Ui.choose(aoe.ch, 0);
		assertTrue(aoe.cbVisible.getState());
		Ui.check(aoe.cbVisOnly, true);
		assertEquals(0, aoe.visOnly);
		Ui.choose(aoe.ch, 1);
		// selectComponent checks cbVisOnly only when visOnly equals the chosen index, here 0
		// against 1.
		assertFalse(aoe.cbVisOnly.getState());
		Ui.choose(aoe.ch, 0);
		Ui.check(aoe.cbVisOnly, false);
		assertEquals(-1, aoe.visOnly);
	}

	@Test
	public void theComponentsTextureAndMapShowInThe3DView() {
		Ui.choose(aoe.ch, 1);
		// Waits until the 3D view shows over 1000 red pixels, then, once texture 1 and map 2 are
		// set, until it shows none.
		assertTrue(Ui.eventually(() -> Ui.pixels(ae.crot, ViewsTest::red) > 1000));
		Ui.choose(aoe.chTexture, 1);
		Ui.choose(aoe.chMap, 2);
		assertEquals(1, Ui.component(1).texture);
		assertEquals(2, Ui.component(1).map);
		assertTrue(Ui.eventually(() -> Ui.pixels(ae.crot, ViewsTest::red) == 0));
		Ui.choose(aoe.ch, 0);
		Ui.choose(aoe.ch, 1);
		// Coming back reloads the controls from the component: texture 1 is PAINT and map 2 is
		// Left.
		assertEquals("PAINT", aoe.chTexture.getSelectedItem());
		assertEquals("Left", aoe.chMap.getSelectedItem());
	}

	@Test
	public void anAddedTextureLetsCompileModelPass() throws IOException {
		Ui.open(Ui.obj("Plain", "BODY 0 true 0 1\n", ""));
		assertEquals("You must have at least one texture defined", Ui.error(ae.miSaveDAT));

		// addTexture reads <model folder>/tiffrgb/<image>.tif, so the image is written there.
		Ui.tif(new File(Ui.dir, "Plain/tiffrgb/metal.tif"), Ui.image(8, 8, 0x808890));
		Ui.type(aoe.tfTexName, "METAL");
		Ui.type(aoe.tfTexImage, "metal");
		Ui.press(aoe.bAddTexture);
		assertEquals("METAL", aoe.lTextures.getItem(0));
		assertEquals("METAL", aoe.chTexture.getItem(1));
		Ui.choose(aoe.lTextures, 0);
		assertNotNull(aoe.icTexture.image);
		// The mask drops alpha so only the colour is compared.
		assertEquals(0x808890, ((C2Texture) aoe.vMats.elementAt(0)).i.getRGB(3, 3) & 0xffffff);

		Ui.click(ae.miSaveDAT);
		assertTrue(new File(Ui.dir, "Plain/PLAIN.DAT").exists());
		// The texture name appears NUL-terminated in the .MAT file.
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(Ui.dir, "Plain/PLAIN.MAT").toPath())).contains("METAL\0"));
	}

	@Test
	public void addedTexturesReadBigEndianAndLzwTifs() throws IOException {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// Each pixel's colour depends on x and y, so a mistake in row or byte order shows; at (5,
		// 6) it is 0xA0C040.
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				img.setRGB(x, y, x * 0x200000 + y * 0x2000 + 0x40);
		File dir = new File(Ui.dir, "Parts/tiffrgb");
		// Big-endian with SHORT sizes, LZW without the predictor in one strip, LZW with the predictor a row a strip
		Ui.tif(new File(dir, "big.tif"), img, ByteOrder.BIG_ENDIAN, false, false, 8);
		Ui.tif(new File(dir, "plain.tif"), img, ByteOrder.LITTLE_ENDIAN, true, false, 8);
		Ui.tif(new File(dir, "rows.tif"), img, ByteOrder.BIG_ENDIAN, true, true, 1);
		for (String name : new String[] {"big", "plain", "rows"}) {
			Ui.type(aoe.tfTexName, name.toUpperCase());
			Ui.type(aoe.tfTexImage, name);
			Ui.press(aoe.bAddTexture);
			BufferedImage i = ((C2Texture) aoe.vMats.lastElement()).i;
			assertNotNull(name, i);
			assertEquals(name, img.getRGB(5, 6), i.getRGB(5, 6));
		}
	}

	@Test
	public void tessellateSplitsTheCurrentFaceAtItsCentre() {
		BBModelObject body = Ui.component(0);
		Ui.press(aoe.bTess); // face 0: points 0, 1 and 2
		assertEquals(5, body.vVerts.size());
		// The new point 4 is the mean of face 0's three points, giving x 2/3 and y 1/3.
		assertEquals(0.6667f, Ui.point(0, 4).x, 1e-4);
		assertEquals(0.3333f, Ui.point(0, 4).y, 1e-4);
		assertEquals(4, body.vFaces.size());
		// Face 0 is removed: the old face 1 drops to index 0 and the three new faces round point 4
		// follow it.
		assertEquals("0 2 3", EditTest.face((BBModelFace) body.vFaces.elementAt(0)));
		assertEquals("0 1 4", EditTest.face((BBModelFace) body.vFaces.elementAt(1)));
		assertEquals("2 0 4", EditTest.face((BBModelFace) body.vFaces.elementAt(3)));
		assertSame(body.vFaces.elementAt(3), CarEdImpl.curFace);
	}

	@Test
	public void currentPointAndFaceFollowTheKeysAndTheSelectionStatusShows() {
		Ui.key(KeyEvent.VK_Q, 0);
		// Q steps the current point forward and selects it alone, which the status label reports.
		assertEquals(1, CarEdImpl.vertIdx);
		assertEquals("Point 1: 1.0, 0.0, 0.0", aoe.lPoint.getText());
		assertEquals("1 Point Selected IDX:1", aoe.lStatTri.getText());
		Ui.key(KeyEvent.VK_1, 0);
		Ui.key(KeyEvent.VK_1, 0); // wraps to the last point
		// 1 steps back: from 1 to 0, then round to 3, the last of BODY's four.
		assertEquals(3, CarEdImpl.vertIdx);
		assertSame(Ui.point(0, 3), CarEdImpl.curVert);

		Ui.key(KeyEvent.VK_W, 0);
		assertEquals("Face 1: 0 2 3", aoe.lFace.getText());
		// W makes the next face current and selects its three points.
		assertEquals("3 Points Selected", aoe.lStatTri.getText());
		assertEquals(Color.green, aoe.lStatTri.getForeground());
		Ui.key(KeyEvent.VK_W, 0); // wraps to the first face
		// After W wraps back to face 0, 2 lands on face 1 again.
		Ui.key(KeyEvent.VK_2, 0);
		assertEquals(1, CarEdImpl.faceIdx);
		assertSame(Ui.component(0).vFaces.elementAt(1), CarEdImpl.curFace);
	}
}
