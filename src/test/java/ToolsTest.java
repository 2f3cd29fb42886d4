/*
 * Drives the Component, Tools, View and Help menus of the shared program through Ui and checks the
 * groups, files and dialogs they leave. Group edits go through the ComponentGroup dialog, opened
 * with clickLater and closed with Done before the task is awaited. The Tools tests build their
 * input here, pixie entries with entry and pixels and TIFFs with Ui.tif, then read the PIX, TGA
 * and tile files written beside them. The Help and message-box tests inspect a MessageBox's text
 * and the layout of its line labels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import telnovik.gui.BorderPanel;

/** The Component, Tools, View and Help menus. */
public class ToolsTest {
	ASCEd ae = Ui.start();

	static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void groupComponentsMakesAMasterGroupThatCompileModelBuilds() throws IOException {
		Ui.open(Ui.obj("Grouped", "", "PAINT paint\n"));
		FutureTask<Object> t = Ui.clickLater(ae.miGroup);
		ComponentGroup cg = Ui.window(ComponentGroup.class);
		int panels = 0;
		for (Component c : cg.getComponents())
			if (c instanceof BorderPanel) panels++;
		assertEquals(3, panels);
		// With no groups defined, every component starts in the unused list.
		assertEquals(Arrays.asList("BODY", "DOOR"), Arrays.asList(cg.lUnused.getItems()));

		Ui.press(cg.bAdd);
		Ui.type(cg.tfName, "BODY");
		// Index 0 is picked each time because adding a component removes it from the unused list,
		// so the next one moves up.
		for (int i = 0; i < 2; i++) {
			Ui.choose(cg.lUnused, 0);
			Ui.press(cg.bGAdd);
		}
		Ui.check(cg.cbMaster, true);
		Ui.press(cg.bDone);
		Ui.finish(t);

		C2Group g = (C2Group) CarEdImpl.grp.vGroups.elementAt(0);
		assertEquals("BODY", g.name);
		assertTrue(g.isMaster);
		assertEquals("[0, 1]", g.vComponents.toString());
		// Compile Model accepts the model once it has this master group and a texture.
		Ui.click(ae.miSaveDAT);
		assertTrue(new File(Ui.dir, "Grouped/GROUPED.DAT").exists());
	}

	@Test
	public void removingAGroupSendsLinksToItToTheMasterAndShiftsLaterOnes() throws IOException {
		// Links are 1-based group indices with 0 for the master: BBBB, CCCC and DDDD link to the
		// group before them, and EEEE to AAAA.
		Ui.open(Ui.obj("Linked", "AAAA 0 true\nBBBB 1 false\nCCCC 2 false\nDDDD 3 false\nEEEE 1 false\n", ""));
		FutureTask<Object> t = Ui.clickLater(ae.miGroup);
		ComponentGroup cg = Ui.window(ComponentGroup.class);
		Ui.choose(cg.lGroups, 1);
		Ui.press(cg.bRemove); // BBBB
		Ui.press(cg.bDone);
		Ui.finish(t);
		int[] links = new int[4];
		for (int i = 0; i < 4; i++)
			links[i] = ((C2Group) CarEdImpl.grp.vGroups.elementAt(i)).link;
		// CCCC pointed at the removed BBBB and falls back to 0; DDDD pointed at CCCC, now one
		// place earlier, so 3 becomes 2; EEEE keeps 1.
		assertArrayEquals(new int[] {0, 0, 2, 1}, links); // AAAA, CCCC, DDDD, EEEE
	}

	static String items(java.awt.Choice c) {
		String s = "";
		for (int i = 0; i < c.getItemCount(); i++)
			s += c.getItem(i) + ";";
		return s;
	}

	@Test
	public void theLinkListKeepsEveryGroupUnderItsNameAndTheEditorsWaitForAGroup() throws IOException {
		Ui.open(Ui.obj("Relinked", "AAAA 0 true\nBBBB 0 false\nCCCC 0 false\n", ""));
		FutureTask<Object> t = Ui.clickLater(ae.miGroup);
		ComponentGroup cg = Ui.window(ComponentGroup.class);
		Ui.choose(cg.lGroups, 1);
		Ui.press(cg.bRemove); // BBBB
		Ui.choose(cg.lGroups, 1);
		Ui.type(cg.tfName, "CAB");
		// The link chooser lists MASTER (default) first, then each group under its current name,
		// so the rename shows at once.
		assertEquals("MASTER (default);AAAA;CAB;", items(cg.cLink));
		Ui.choose(cg.cLink, 1);
		C2Group cab = (C2Group) CarEdImpl.grp.vGroups.elementAt(1);
		// Choosing item 1 stores link 1, which names group 0, AAAA.
		assertEquals("AAAA", ((C2Group) CarEdImpl.grp.vGroups.elementAt(cab.link - 1)).name);

		// Removing both remaining groups leaves none selected, so the master box and the link
		// choice that follow have no group to change.
		Ui.press(cg.bRemove);
		Ui.press(cg.bRemove);
		Ui.check(cg.cbMaster, true);
		Ui.choose(cg.cLink, 0);
		Ui.press(cg.bDone);
		Ui.finish(t);
		assertEquals(0, CarEdImpl.grp.vGroups.size());
	}

	@Test
	public void exportAndImportAComponentThroughLib() throws IOException {
		Ui.open(Ui.carModel("Library"));
		Ui.choose(ASCObjectEd.aoe.ch, 1);
		File lib = new File(Ui.dir, "lib");
		FutureTask<Object> t = Ui.clickLater(ae.miExport);
		Ui.file(new File(lib, "FLAP.OBJ"));
		Ui.finish(t);
		assertTrue(lib.isDirectory());
		String obj = new String(read(new File(lib, "FLAP.OBJ")));
		// The ModelName line carries the lib folder's name, not the car's, and only the selected
		// component DOOR is written.
		assertTrue(obj.startsWith("J3DOBJ1.10\r\nModelName lib\r\nObjects 1\r\nObject DOOR\r\n"));

		t = Ui.clickLater(ae.miImport);
		Ui.file(new File(lib, "FLAP.OBJ"));
		Ui.finish(t);
		// Import appends DOOR as a third component and adds no material.
		assertEquals(3, CarEdImpl.grp.vObjects.size());
		assertEquals("DOOR", Ui.component(2).name);
		assertEquals(0.5f, Ui.point(2, 2).z, 0);
		assertEquals(3, ASCObjectEd.aoe.ch.getItemCount());
		assertEquals(1, ASCObjectEd.aoe.vMats.size());
	}

	/**
	 * Builds one pixie entry: a 0x15-byte head with width at 0xc and height at 0xe as single
	 * bytes, the NUL-ended name, 16 zero bytes, the pixels and 8 zero bytes.
	 */
	static byte[] entry(int xs, int ys, String name, byte[] pixels) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = new byte[0x15];
		head[0xc] = (byte) xs;
		head[0xe] = (byte) ys;
		out.write(head);
		out.write((name + "\0").getBytes());
		out.write(new byte[16]);
		out.write(pixels);
		out.write(new byte[8]);
		return out.toByteArray();
	}

	static byte[] pixels(int n, int first) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (first + i);
		return b;
	}

	@Test
	public void pixiesExtractorWritesEachEntryIntoItsFolders() throws IOException {
		File dir = new File(Ui.dir, "pixies");
		dir.mkdirs();
		// Two bytes a pixel in the P16: 4x2 needs 16 bytes, 2x2 needs 8; the P08's 4x2 takes one
		// byte a pixel, 8 bytes.
		byte[] a16 = pixels(16, 0x40), b16 = pixels(8, 0x10), a8 = pixels(8, 0x70);
		// 0x8A65 splits as 10001, 01001, 1, 00101: red 17, green 9, blue 5.
		a16[0] = (byte) 0x8A; // RRRR Rggg ggxb bbbb: red 17, green 9, blue 5
		a16[1] = 0x65;
		ByteArrayOutputStream p16 = new ByteArrayOutputStream();
		// 16 zero bytes come before the first entry as the file's head.
		p16.write(new byte[16]);
		p16.write(entry(4, 2, "CARA", a16));
		p16.write(entry(2, 2, "CARB", b16));
		p16.write(entry(200, 1, "WIDE", pixels(400, 0)));
		Files.write(new File(dir, "PIXIES.P16").toPath(), p16.toByteArray());
		ByteArrayOutputStream p08 = new ByteArrayOutputStream();
		p08.write(new byte[16]);
		p08.write(entry(4, 2, "CARA", a8));
		p08.write(entry(1, 130, "TALL", pixels(130, 0)));
		Files.write(new File(dir, "PIXIES.P08").toPath(), p08.toByteArray());

		FutureTask<Object> t = Ui.clickLater(ae.miExtractPixies);
		// Only the P16 is picked, yet PIX8 output is checked too, so the P08 beside it is read as
		// well.
		Ui.file(new File(dir, "PIXIES.P16"));
		Ui.finish(t);

		byte[] cara = read(new File(dir, "PIX16/CARA.PIX"));
		// Expected size is the 0x15-byte head, 17 bytes, the 16 pixel bytes and 8 trailing bytes.
		assertEquals(0x15 + 17 + 16 + 8, cara.length);
		assertArrayEquals(a16, Arrays.copyOfRange(cara, 0x15 + 17, 0x15 + 17 + 16));
		assertEquals(0x15 + 17 + 8 + 8, read(new File(dir, "PIX16/CARB.PIX")).length);
		byte[] pix8 = read(new File(dir, "PIX8/CARA.PIX"));
		assertArrayEquals(a8, Arrays.copyOfRange(pix8, 0x15 + 17, 0x15 + 17 + 8));
		byte[] tga = read(new File(dir, "tiffrgb/CARA.TGA"));
		// An 18-byte TGA header, width at offset 12 and height at 14, then 8 pixels of 3 bytes.
		assertEquals(18 + 8 * 3, tga.length);
		assertEquals(4, tga[12]);
		assertEquals(2, tga[14]);
		// TGA stores blue, green, red; each 5-bit value shifted left 3 fills 8 bits, so red 17
		// gives 136.
		assertArrayEquals(new byte[] {5 << 3, 9 << 3, (byte) (17 << 3)}, Arrays.copyOfRange(tga, 18, 21));
		assertEquals(18 + 4 * 3, read(new File(dir, "tiffrgb/CARB.TGA")).length);
		// The folder comes from the path separator, not a backslash inside the file name.
		assertFalse(new File(dir, "PIX16\\CARA.PIX").exists());
		// Sizes from 128 to 255
		assertEquals(0x15 + 17 + 400 + 8, read(new File(dir, "PIX16/WIDE.PIX")).length);
		// 200 in a byte is negative to Java, so a signed read of the width would give the wrong
		// size.
		assertEquals((byte) 200, read(new File(dir, "tiffrgb/WIDE.TGA"))[12]);
		assertEquals(0x15 + 17 + 130 + 8, read(new File(dir, "PIX8/TALL.PIX")).length);
	}

	static void menuImage(File tif) {
		FutureTask<Object> t = Ui.clickLater(ASCEd.ae.miMenuImages);
		Ui.file(tif);
		Ui.finish(t);
	}

	@Test
	public void createMenuImagesFrom64x64And192x128Tifs() throws IOException {
		File dir = new File(Ui.dir, "menu.images");
		menuImage(Ui.tif(new File(dir, "icon.tif"), Ui.image(64, 64, 0x30c0f0)));
		byte[] pix = read(new File(dir, "icon.PIX"));
		// A 0x26-byte head, two bytes for each of 64x64 pixels, and 8 trailing bytes.
		assertEquals(0x26 + 64 * 64 * 2 + 8, pix.length);
		assertEquals(64, pix[0xc]);
		// 4 bits a channel: 0xF and red, then green and blue
		assertEquals((byte) 0xf3, pix[0x26]);
		assertEquals((byte) 0xcf, pix[0x27]);

		// Six 64x64 tiles, a to f, row by row; each tile has its own colour here.
		BufferedImage big = new BufferedImage(192, 128, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 128; y++)
			for (int x = 0; x < 192; x++)
				big.setRGB(x, y, (y / 64 * 3 + x / 64) << 4);
		menuImage(Ui.tif(new File(dir, "title.tif"), big));
		for (int i = 0; i < 6; i++) {
			byte[] tile = read(new File(dir, "title" + (char) ('a' + i) + ".PIX"));
			assertEquals(0x26 + 64 * 64 * 2 + 8, tile.length);
			// A tile's last byte holds green and blue of its last pixel, 0 and the tile index.
			assertEquals((byte) i, tile[0x26 + 2 * 64 * 64 - 1]);
		}
	}

	@Test
	public void helpAboutHotkeysAndContents() throws IOException {
		FutureTask<Object> t = Ui.clickLater(ae.miAbout);
		MessageBox about = Ui.answer(MessageBox.class, "OK");
		Ui.finish(t);
		assertTrue(Ui.text(about).startsWith("CarEd v.1.13 beta"));

		t = Ui.clickLater(ae.miHelp);
		MessageBox help = Ui.answer(MessageBox.class, "OK");
		Ui.finish(t);
		assertEquals(350, help.getWidth());
		assertTrue(Ui.text(help).contains(" TAB\t- Cycle through translate locks"));

		File log = new File(Ui.dir, "xdg-open.log");
		// The old log is deleted so only this click can create it; the test waits for CarEd.html
		// to appear in it.
		log.delete();
		Ui.click(ae.miContents);
		assertTrue(Ui.eventually(() -> log.exists() && log.length() > 0));
		assertEquals("CarEd.html", new String(read(log)).trim());
	}

	/** Shows the box that item opens, asserts that each line lies whole inside it, and closes it. */
	static void assertLinesWhole(MenuItem item) {
		FutureTask<Object> t = Ui.clickLater(item);
		MessageBox mb = Ui.window(MessageBox.class);
		Ui.now(() -> {
			Component mll = mb.getComponent(0);
			Insets in = mb.getInsets();
			Rectangle inside = new Rectangle(in.left, in.top, mb.getWidth() - in.left - in.right, mb.getHeight() - in.top - in.bottom);
			for (Component l : ((Container) mll).getComponents()) {
				Rectangle r = l.getBounds();
				// Each label must lie inside the MLL panel, then, shifted by the panel's position,
				// inside the dialog's insets, and be at least its preferred size.
				assertTrue(r + " in " + mll.getSize(), new Rectangle(mll.getSize()).contains(r));
				r.translate(mll.getX(), mll.getY());
				assertTrue(r + " in " + inside, inside.contains(r));
				assertTrue(r + " for " + l.getPreferredSize(), r.width >= l.getPreferredSize().width && r.height >= l.getPreferredSize().height);
			}
		});
		Ui.press(Ui.button(mb, "OK"));
		Ui.finish(t);
	}

	@Test
	public void messageBoxesShowEveryLineWhole() throws IOException {
		assertLinesWhole(ae.miHelp);
		Ui.open(Ui.obj("Nomaster", "BODY 0 false 0 1\n", "PAINT paint\n"));
		assertLinesWhole(ae.miSaveDAT);
	}

	@Test
	public void viewComponentEditAndModelInfo() throws IOException {
		// Hidden first so the View item has to show the component editor again.
		Ui.now(() -> ASCObjectEd.aoe.setVisible(false));
		Ui.click(ae.miASCObj);
		assertTrue(ASCObjectEd.aoe.isShowing());

		Ui.open(Ui.carModel("Info"));
		FutureTask<Object> t = Ui.clickLater(ae.miInfo);
		MessageBox info = Ui.answer(InfoDialog.class, "OK");
		Ui.finish(t);
		// Points 4 + 3 = 7 and faces 2 + 1 = 3 from the two components, with one group and one
		// texture from carModel.
		assertEquals("Model: Info\nComponents: 2\nPoints: 7\nFaces: 3\nGroups: 1\nTextures: 1", Ui.text(info));
	}
}
