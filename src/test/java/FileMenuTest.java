/*
 * Drives the File menu of the running editor through Ui and checks the model state, window title,
 * written files and recent-files menu that each action leaves. Every test shares the one program
 * Ui.start launched, so each test first opens or creates the model it checks. Models come from
 * Ui.carModel or Ui.obj, written into a car folder under the working folder, and load through the
 * Open item and its file dialog. Items that open modal dialogs are clicked with clickLater,
 * answered from the test thread, then awaited with finish.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/** The File menu: new, open in each format, save, rename, compile, export and the recent files. */
public class FileMenuTest {
	/**
	 * Ui.start launches the program only when no main window exists yet, so all test methods in
	 * all classes share one ASCEd and its static editor state.
	 */
	ASCEd ae = Ui.start();

	static String read(File f) throws IOException {
		// Decodes with the platform's default charset, which keeps NUL bytes as \0 characters, so
		// contains can find the names that end in one.
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void newModelMakesTheCarFolderAndEmptiesTheModel() throws IOException {
		// Opening another car first shows that New clears a loaded model, not just an empty start.
		Ui.open(Ui.carModel("Old"));
		Ui.newModel("My Car");
		// The space in the typed name becomes an underscore, and that form names both the car and
		// its folder.
		assertEquals("My_Car", CarEdImpl.carName);
		assertTrue(new File(Ui.dir, "My_Car/tiffrgb").isDirectory());
		assertEquals(0, CarEdImpl.grp.vObjects.size());
		assertEquals(0, ASCObjectEd.aoe.vMats.size());
		assertEquals(0, ASCObjectEd.aoe.ch.getItemCount());
		assertTrue(ae.getTitle().endsWith("[My_Car]"));

		// Cancelling the name dialog still makes a model, under the default name NewCar.
		FutureTask<Object> t = Ui.clickLater(ae.miNew);
		Ui.answer(NameDialog.class, "Cancel");
		Ui.finish(t);
		assertEquals("NewCar", CarEdImpl.carName);
		assertTrue(new File(Ui.dir, "NewCar/tiffrgb").isDirectory());
	}

	@Test
	public void openObj110TakesComponentsGroupsAndTexturesFromTheCarFolder() throws IOException {
		Ui.open(Ui.carModel("Roadster"));
		assertEquals("Roadster", CarEdImpl.carName);
		assertTrue(ae.getTitle().endsWith("[Roadster]"));
		assertEquals(Arrays.asList("BODY", "DOOR"), Arrays.asList(ASCObjectEd.aoe.ch.getItem(0), ASCObjectEd.aoe.ch.getItem(1)));
		assertEquals(4, Ui.component(0).vVerts.size());
		assertEquals(1, Ui.component(1).vFaces.size());
		// DOOR's second point is 0.0 -1.0 0.0 in Ui.obj, so y reads -1.
		assertEquals(-1.0f, Ui.point(1, 1).y, 0);
		C2Group g = (C2Group) CarEdImpl.grp.vGroups.elementAt(0);
		assertTrue(g.isMaster);
		// The group line BODY 0 true 0 1 gives a master group that holds components 0 and 1.
		assertEquals(Arrays.asList(0, 1), g.vComponents);
		C2Texture t = (C2Texture) ASCObjectEd.aoe.vMats.elementAt(0);
		assertEquals("PAINT", t.name);
		// PAINT paint loads tiffrgb/paint.tif, which carModel filled with 0x336699; the mask drops
		// the alpha byte that getRGB adds.
		assertEquals(0x336699, t.i.getRGB(2, 2) & 0xffffff);
		assertEquals("PAINT", ASCObjectEd.aoe.lTextures.getItem(0));
	}

	/** Opens a file whose loader asks for the new car's name. */
	static void openNamed(File f, String car) {
		// The file dialog is answered first, then the name dialog the loader shows after reading;
		// each Ui call blocks until its window is showing.
		FutureTask<Object> t = Ui.clickLater(ASCEd.ae.miOpen);
		Ui.file(f);
		Ui.name(car);
		Ui.finish(t);
	}

	@Test
	public void openObj100() throws IOException {
		// A version 1.00 file uses the short keywords verts, faces, v and f, with four numbers on
		// a face line, of which only the first three are checked.
		File f = Ui.write(new File(Ui.dir, "Wing.OBJ"), "J3DOBJ1.00\nObject WING\nverts 3\nfaces 1\n"
				+ "v 0.0 0.0 0.0\nv 1.5 0.0 0.0\nv 0.0 2.0 -1.0\nf 0 1 2 0\n<<End of Object>>\n");
		openNamed(f, "Classic");
		assertEquals("Classic", CarEdImpl.carName);
		assertEquals(1, CarEdImpl.grp.vObjects.size());
		assertEquals("WING", Ui.component(0).name);
		assertEquals(-1.0f, Ui.point(0, 2).z, 0);
		BBModelFace f0 = (BBModelFace) Ui.component(0).vFaces.elementAt(0);
		assertEquals("0 1 2", f0.a + " " + f0.b + " " + f0.c);
	}

	@Test
	public void openAsc() throws IOException {
		// Face 0 lists A:0 B:2 C:1, so b reading 2 shows the corners keep the file's order.
		File f = Ui.write(new File(Ui.dir, "Panel.asc"), "Named object: \"PANEL\"\nTri-mesh, Vertices: 3     Faces: 1\n"
				+ "Vertex list:\nVertex 0:  X: 0.0     Y: 0.0     Z: 0.0\nVertex 1:  X: 1.0     Y: 0.0     Z: 0.0\n"
				+ "Vertex 2:  X: 0.0     Y: 0.5     Z: 0.25\nFace list:\nFace 0:    A:0 B:2 C:1 AB:1 BC:1 CA:1\nSmoothing:  1\n");
		openNamed(f, "Flat");
		assertEquals("Flat", CarEdImpl.carName);
		assertEquals("PANEL", Ui.component(0).name);
		assertEquals(0.25f, Ui.point(0, 2).z, 0);
		assertEquals(2, ((BBModelFace) Ui.component(0).vFaces.elementAt(0)).b);
	}

	@Test
	public void openDatThatCompileModelWrote() throws IOException {
		Ui.open(Ui.carModel("Datcar"));
		Ui.click(ae.miSaveDAT);
		openNamed(new File(Ui.dir, "Datcar/DATCAR.DAT"), "Reread");
		// The master group BODY took DOOR in and the root took the car's name.
		assertEquals(1, CarEdImpl.grp.vObjects.size());
		assertEquals("DATCAR.DAT", Ui.component(0).name);
		// BODY's 4 points and DOOR's 3 stay separate, 4 + 3 = 7, although DOOR's first point lies
		// on BODY's second; faces add the same way, 2 + 1 = 3.
		assertEquals(7, Ui.component(0).vVerts.size());
		assertEquals(3, Ui.component(0).vFaces.size());
		// Point 5 is DOOR's second point, 4 + 1, at y -1.0.
		assertEquals(-1.0f, Ui.point(0, 5).y, 1e-4);
		// DOOR's face 0 1 2 comes after BODY's four points, so its indices read 4 5 6.
		BBModelFace f = (BBModelFace) Ui.component(0).vFaces.elementAt(2);
		assertEquals("4 5 6", f.a + " " + f.b + " " + f.c);
	}

	@Test
	public void saveWritesObj110ThatOpensAgain() throws IOException {
		Ui.open(Ui.carModel("Saved"));
		// Renames the selected component; the check after reopening finds it through
		// CarEdImpl.objIdx.
		Ui.type(ASCObjectEd.aoe.tfName, "ROOF");
		File f = new File(Ui.dir, "Saved/Copy.OBJ");
		FutureTask<Object> t = Ui.clickLater(ae.miSave);
		Ui.file(f);
		Ui.finish(t);
		// Saving writes CRLF line ends and takes ModelName from the car name, not from the file
		// name Copy.OBJ.
		assertTrue(read(f).startsWith("J3DOBJ1.10\r\nModelName Saved\r\n"));
		// The saved path becomes the first recent-files entry, as its action command.
		assertEquals(f.getPath(), ae.rfm.getItem(0).getActionCommand());

		// Loading over a fresh empty model shows the counts come from the saved file alone.
		Ui.newModel("Empty");
		Ui.open(f);
		assertEquals("Saved", CarEdImpl.carName);
		assertEquals(1, ASCObjectEd.aoe.vMats.size());
		assertEquals(2, CarEdImpl.grp.vObjects.size());
		assertEquals(ASCObjectEd.aoe.ch.getItem(CarEdImpl.objIdx), "ROOF");
	}

	@Test
	public void renameGivesTheModelANewNameAndFolder() throws IOException {
		Ui.open(Ui.carModel("Named"));
		FutureTask<Object> t = Ui.clickLater(ae.miRename);
		Ui.name("Sport Car");
		Ui.finish(t);
		// Sport Car becomes Sport_Car in both the editor's and the group container's car name, and
		// a new folder with tiffrgb is made.
		assertEquals("Sport_Car", CarEdImpl.carName);
		assertEquals("Sport_Car", CarEdImpl.grp.carName);
		assertTrue(new File(Ui.dir, "Sport_Car/tiffrgb").isDirectory());
		assertTrue(ae.getTitle().endsWith("[Sport_Car]"));

		t = Ui.clickLater(ae.miRename);
		Ui.answer(NameDialog.class, "Cancel");
		Ui.finish(t);
		assertEquals("Sport_Car", CarEdImpl.carName);
	}

	@Test
	public void compileModelWritesTheCarFiles() throws IOException {
		Ui.open(Ui.carModel("Comp"));
		Ui.click(ae.miSaveDAT);
		File car = new File(Ui.dir, "Comp");
		// The first 16 bytes of the DAT are compared as exact values.
		byte[] dat = Files.readAllBytes(new File(car, "COMP.DAT").toPath());
		assertEquals("[0, 0, 0, 18, 0, 0, 0, 8, 0, 0, -6, -50, 0, 0, 0, 2]", Arrays.toString(Arrays.copyOf(dat, 16)));
		assertTrue(new String(dat).contains("COMP.DAT\0"));
		// Compiled files use the upper-cased car name COMP, with SHELL added for the shell DAT,
		// while the TXT keeps the car's own case.
		assertTrue(read(new File(car, "COMP.ACT")).contains("COMP.ACT\0"));
		assertTrue(read(new File(car, "COMP.MAT")).contains("PAINT\0"));
		assertTrue(read(new File(car, "COMPSHELL.DAT")).contains("SHELL\0"));
		assertTrue(read(new File(car, "Comp.TXT")).startsWith("VERSION 2"));
		assertTrue(read(new File(car, "COMP.WAM")).contains("COMP.ACT"));
	}

	@Test
	public void compiledActorChunksFollowOneAnotherWithAWheelAndItsPivot() throws IOException {
		Ui.open(Ui.carModel("Rolling"));
		Ui.choose(ASCObjectEd.aoe.ch, 1);
		Ui.type(ASCObjectEd.aoe.tfName, "FLWHEEL");
		// The master group keeps only BODY, so the wheel stays a component of its own.
		((C2Group) CarEdImpl.grp.vGroups.elementAt(0)).vComponents.removeElementAt(1);
		Ui.click(ae.miSaveDAT);

		byte[] act = Files.readAllBytes(new File(Ui.dir, "Rolling/ROLLING.ACT").toPath());
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(act);
		String tags = "";
		// Walks the actor file as a chain of chunks, each an int tag and an int size read
		// big-endian, the ByteBuffer default, then skips size bytes of body.
		while (b.remaining() >= 8) {
			int tag = b.getInt(), size = b.getInt();
			tags += Integer.toHexString(tag) + " ";
			b.position(b.position() + size);
		}
		// Nothing left over means the chunk sizes cover the file exactly.
		assertEquals(0, b.remaining());
		// The root, the pivot under it with the wheel and its default material, then the ends
		assertEquals("12 23 2b 25 24 23 2b 25 23 2b 25 26 24 2a 2a 0 ", tags);
		assertTrue(new String(act).contains("FLPIVOT.ACT\0"));
		assertTrue(new String(act).contains("FLWHEEL.ACT\0"));
	}

	@Test
	public void compileModelFindsGroupsNamedWithFewerThanFourLetters() throws IOException {
		// The master CAB takes BODY, and FIN, linked to CAB, takes DOOR.
		Ui.open(Ui.obj("Short", "CAB 0 true 0\nFIN 1 false 1\n", "PAINT paint\n"));
		Ui.click(ae.miSaveDAT);
		// FIN has three letters, so its compiled name is padded to four with an underscore before
		// the NUL.
		assertTrue(read(new File(Ui.dir, "Short/SHORT.ACT")).contains("FIN_\0"));
	}

	/** Opens the two-component model with those groups and textures and compiles it. */
	static String compileError(String car, String groups, String textures) throws IOException {
		// Clicks Compile Model, presses OK in the error box and checks that no DAT was written
		// under the upper-cased name.
		Ui.open(Ui.obj(car, groups, textures));
		String text = Ui.error(ASCEd.ae.miSaveDAT);
		assertFalse(new File(Ui.dir, car + "/" + car.toUpperCase() + ".DAT").exists());
		return text;
	}

	@Test
	public void compileModelRefusesWithAnErrorBox() throws IOException {
		// An empty textures section gives Textures 0, which Compile Model refuses.
		assertEquals("You must have at least one texture defined", compileError("Bare", "BODY 0 true 0 1\n", ""));
		assertEquals("No Master Component Group is defined", compileError("Nomaster", "BODY 0 false 0 1\n", "PAINT paint\n"));
		// The group DOOR takes BODY in under its name, beside the component DOOR.
		assertTrue(compileError("Twins", "DOOR 0 true 0\n", "PAINT paint\n").contains("can not share"));
		// LEFT links to RITE and RITE to LEFT: neither reaches the master.
		assertEquals("Groups contain cyclic links", compileError("Loop", "BODY 0 true 0\nLEFT 3 false 1\nRITE 2 false\n", "PAINT paint\n"));
	}

	@Test
	public void exportAscWarnsThenWritesOnlyAfterOk() throws IOException {
		Ui.open(Ui.carModel("Ascout"));
		// Cancelling the warning leaves okHit false and opens no file dialog.
		FutureTask<Object> t = Ui.clickLater(ae.miSaveASC);
		MessageBox mb = Ui.answer(MessageBox.class, "Cancel");
		Ui.finish(t);
		assertTrue(Ui.text(mb).contains("you will lose all texture data"));
		assertFalse(mb.okHit);

		File f = new File(Ui.dir, "Ascout/Ascout.ASC");
		t = Ui.clickLater(ae.miSaveASC);
		Ui.answer(MessageBox.class, "OK");
		Ui.file(f);
		Ui.finish(t);
		String asc = read(f);
		// The export uses tabs and CRLF, unlike the spaces openAsc reads, with one Named object
		// block per component.
		assertTrue(asc.startsWith("Named object: \"BODY\"\r\nTri-mesh, Vertices: 4\tFaces: 2\r\n"));
		assertTrue(asc.contains("Vertex 1:\tX: 1.0\tY: 0.0\tZ: 0.0\r\n"));
		assertTrue(asc.contains("Named object: \"DOOR\""));
	}

	@Test
	public void recentFileIsKeptOverExitAndOpensAgain() throws Exception {
		File f = Ui.carModel("Recent");
		Ui.open(f);
		assertEquals("Recent.OBJ", ae.rfm.getItem(0).getLabel());
		assertEquals(f.getPath(), ae.rfm.getItem(0).getActionCommand());

		int[] status = {-1};
		// The manager permits every check but exit, which it records and turns into a
		// SecurityException, so the Exit item cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit");
			}
		});
		try {
			// The exception reaches the test as an ExecutionException wrapping the
			// SecurityException.
			Ui.clickLater(ae.miExit).get();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof SecurityException);
		} finally {
			// Removed in finally so that no later code runs under the recording manager.
			System.setSecurityManager(null);
		}
		assertEquals(1, status[0]);

		// The next start reads Recent.dat.
		ASCEd first = ae;
		ASCObjectEd firstEditor = ASCObjectEd.aoe;
		// A second main call makes a new main window that reads the list Exit saved; the old
		// windows are disposed on the event thread.
		CarEd.main(new String[0]);
		Ui.now(() -> {
			first.dispose();
			firstEditor.dispose();
		});
		ASCEd next = ASCEd.ae;
		assertEquals(f.getPath(), next.rfm.getItem(0).getActionCommand());

		Ui.newModel("Other");
		// Clicking the kept entry reopens the model over Other and records its path as lastFile.
		Ui.click(next.rfm.getItem(0));
		assertEquals("Recent", CarEdImpl.carName);
		assertEquals(2, CarEdImpl.grp.vObjects.size());
		assertEquals(f.getPath(), next.lastFile);
	}
}
