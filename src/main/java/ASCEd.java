/*
 * Main window of a 3D car-model editor. It builds the menus, three flat views and one 3D view in
 * nested split panels, and a status bar with a Refresh button. Menu actions and hotkeys are
 * forwarded to static actions on CarEdImpl, and the model is shared through static fields such as
 * CarEdImpl.grp, carName and carPath, plus the ASCObjectEd.aoe window. The recent-file menu is
 * read from Recent.dat when the frame is built and written back just before the program exits.
 */
import telnovik.gui.BBSplitPanel;
import telnovik.gui.RecentFileMenu;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * One instance acts as the top-level frame and as the listener for its own window, menu, checkbox
 * and key events, so every handler tells its sources apart by object identity.
 */
class ASCEd  extends Frame
	implements WindowListener, ActionListener, ItemListener, KeyListener
{
	/**
	 * ZY view, marked as type 1; Alt-1 toggles its trace image.
	 */
	ASCCan czy;
	/**
	 * XY view, marked as type 2; Alt-2 toggles its trace image.
	 */
	ASCCan cxy;
	/**
	 * XZ view, marked as type 3; Alt-3 toggles its trace image.
	 */
	ASCCan cxz;
	J3DBrowserCanvas crot;

	/**
	 * spMain splits spA (ZY and XZ views) from spB (XY view and the 3D canvas).
	 */
	BBSplitPanel spMain;
	BBSplitPanel spA;
	BBSplitPanel spB;

	/**
	 * Shown in the window title and in the About box.
	 */
	static final String version = "v.1.13 beta";

	Button bRedraw;

    MenuBar mb;
        Menu mFile;
            MenuItem miNew;
            MenuItem miOpen;
            MenuItem miRename;
            MenuItem miSave;
            MenuItem miSaveDAT;
            MenuItem miSaveASC;

            MenuItem miExit;
        Menu mEdit;
            MenuItem miUndo;
            MenuItem miRedo;
            MenuItem miCut;
            MenuItem miCopy;
            MenuItem miPaste;
	    CheckboxMenuItem miEffectLinks;
		Menu mCmp;
	    MenuItem miGroup;
	    MenuItem miImport;
	    MenuItem miExport;
        Menu mView;
	    MenuItem miASCObj;
	    MenuItem miBG;
	    MenuItem miInfo;
	    CheckboxMenuItem miAxis;
	Menu mTools;
	MenuItem miExtractPixies;
	MenuItem miMenuImages;
        Menu mHelp;
            MenuItem miAbout;
	    MenuItem miHelp;
	    MenuItem miContents;
	/**
	 * Screen size captured at construction and used only to size the frame.
	 */
	Dimension screen;
	/**
	 * Kept across runs by serializing it to Recent.dat in closing() and reading it back in the
	 * constructor.
	 */
	RecentFileMenu rfm;
	/**
	 * Reports the translate-lock and mirror-lock state after the TAB and M hotkeys.
	 */
	Label lStatus;
	Color cBG=new Color(0,0,70);
	
	int polyIdx=0;
	int pointIdx=0;
	/**
	 * Set in the constructor, so the rename handler and other classes can reach the single frame
	 * without a reference.
	 */
	public static ASCEd ae;
	/**
	 * Static flag flipped by the M hotkey; this class only toggles it and reports the new state.
	 */
	static boolean xmlock=false;
	/**
	 * Directory of the last menu-image dialog. It is overwritten on every use of that dialog,
	 * including when it is cancelled.
	 */
	String lastTGAToPIX=null;
	/**
	 * Full path of the last opened or saved model, used to prefill the Save and Export .ASC
	 * dialogs; New Model clears it.
	 */
	String lastFile=null;
	Vector vClip;

	public ASCEd()
	{
		super("CarEd "+version);
		// ae is assigned first, so ASCEd.ae already refers to this frame while CarEdImpl and
		// ASCObjectEd are being constructed.
		ae=this;
		// The new CarEdImpl object is not kept; after this the class is used only through its
		// static members.
		new CarEdImpl();
		addWindowListener(this);
		screen=getToolkit().getScreenSize();
		lStatus=new Label();

		// Any failure here (missing file, unreadable or incompatible object) is printed and leaves
		// rfm null, which the next line replaces with an empty menu.
		try (java.io.FileInputStream fis=new java.io.FileInputStream("Recent.dat"))
		{
			rfm=(RecentFileMenu)new java.io.ObjectInputStream(fis).readObject();
		}
		catch (Exception ex) { ex.printStackTrace(); }
		if (rfm==null) { rfm=new RecentFileMenu(); }
		// Selecting a recent entry reaches actionPerformed with rfm as the source and the entry's
		// action command as the path.
		rfm.addActionListener(this);
		mb=new MenuBar();
		
		mFile=new Menu("File");
		miNew=new MenuItem("New Model");
		miNew.addActionListener(this);
		miOpen=new MenuItem("Open \\ Import");
		miOpen.addActionListener(this);
		miRename=new MenuItem("Rename Model");
		miRename.addActionListener(this);
		miSave=new MenuItem("Save");
		miSave.addActionListener(this);
		miSaveDAT=new MenuItem("Compile Model");
		miSaveDAT.addActionListener(this);
		miSaveASC=new MenuItem("Export .ASC");
		miSaveASC.addActionListener(this);
		miExit=new MenuItem("Exit");
		miExit.addActionListener(this);
	    mEdit=new Menu("Edit");
		miUndo=new MenuItem("Undo");
		miUndo.addActionListener(this);
		miRedo=new MenuItem("Redo");
		miRedo.addActionListener(this);
		miCut=new MenuItem("Cut (Points)");
		miCut.addActionListener(this);
		miCopy=new MenuItem("Copy (Points)");
		miCopy.addActionListener(this);
		miPaste=new MenuItem("Paste (Points)");
		miPaste.addActionListener(this);
		miEffectLinks=new CheckboxMenuItem("Effect Links");
		miEffectLinks.addItemListener(this);
		miEffectLinks.setState(true);
		mCmp=new Menu("Component");
		miGroup=new MenuItem("Group Components");
		miGroup.addActionListener(this);
		miImport=new MenuItem("Import Component (.OBJ)");
		miImport.addActionListener(this);
		miExport=new MenuItem("Export Component (.OBJ)");
		miExport.addActionListener(this);
	    mView=new Menu("View");
		miASCObj=new MenuItem("Component Edit");
		miASCObj.addActionListener(this);
		miBG=new MenuItem("Background Color");
		miBG.addActionListener(this);
		miAxis=new CheckboxMenuItem("Show Axis");
		miAxis.setState(true);
		miAxis.addItemListener(this);
		miInfo=new MenuItem("Model Info");
		miInfo.addActionListener(this);
	    mTools=new Menu("Tools");
		miExtractPixies=new MenuItem("PIXIES extractor");
		miExtractPixies.addActionListener(this);
		miMenuImages=new MenuItem("Create Menu Images");
		miMenuImages.addActionListener(this);
	    mHelp=new Menu("Help");
		miAbout=new MenuItem("About");
		miAbout.addActionListener(this);
		miHelp=new MenuItem("Hotkeys");
		miHelp.addActionListener(this);
		miContents=new MenuItem("Contents");
		miContents.addActionListener(this);

	    // The order of mb.add calls fixes the menu order: File, Edit, View, Component, Tools,
	    // Help.
	    mb.add(mFile);
		mFile.add(miNew);
		mFile.add(miOpen);
		mFile.add(miSave);
		mFile.addSeparator();
		mFile.add(miRename);
		mFile.add(miSaveDAT);
		mFile.add(miSaveASC);
		mFile.addSeparator();
		// The recent-file list appears as a submenu between two separators.
		mFile.add(rfm);
		mFile.addSeparator();
		mFile.add(miExit);
	    mb.add(mEdit);
		mEdit.add(miUndo);
		mEdit.add(miRedo);
		mEdit.addSeparator();
		mEdit.add(miCut);
		mEdit.add(miCopy);
		mEdit.add(miPaste);
		mEdit.addSeparator();
		mEdit.add(miEffectLinks);
	    mb.add(mView);
		mView.add(miASCObj);
		mView.add(miInfo);
		mView.addSeparator();
		mView.add(miAxis);
	    mb.add(mCmp);
		mCmp.add(miGroup);
		mCmp.addSeparator();
		mCmp.add(miImport);
		mCmp.add(miExport);
	    mb.add(mTools);
		mTools.add(miExtractPixies);
		mTools.add(miMenuImages);
	    mb.add(mHelp);
		mHelp.add(miAbout);
		mHelp.add(miHelp);
		mHelp.add(miContents);
	
		setMenuBar(mb);
		// Must run before any handler that uses ASCObjectEd.aoe, such as Component Edit, Open and
		// Import.
		new ASCObjectEd();
		
		bRedraw=new Button("Refresh");
		bRedraw.addActionListener(this);
		// The key listener is attached only to the Refresh button, so hotkeys arrive only while
		// that button has keyboard focus. TAB is a hotkey there, not a focus move.
		bRedraw.addKeyListener(this);
		// Stops AWT from consuming TAB for focus traversal, so keyPressed can receive it as the
		// lock-cycling hotkey.
		bRedraw.setFocusTraversalKeysEnabled(false);

		// The type values 1, 2 and 3 are the only thing that tells the three otherwise identical
		// canvases apart.
		czy=new ASCCan();
		czy.type=1;
		cxy=new ASCCan();
		cxy.type=2;
		cxz=new ASCCan();
		cxz.type=3;
		crot=new J3DBrowserCanvas();

		// Two pairs of views are built first and then joined by spMain, giving a two-by-two grid
		// of resizable panes with 12-pixel splitters.
		spA=new BBSplitPanel(czy,cxz);
		spA.setOrientation(1);
		spA.setSplitterWidth(12);
		spA.setAbsoluteResize(false);
		spB=new BBSplitPanel(cxy,crot);
		spB.setSplitterWidth(12);
		spB.setOrientation(1);
		spB.setAbsoluteResize(false);
		spMain=new BBSplitPanel(spA,spB);
		spMain.setAbsoluteResize(false);
		spMain.setSplitterWidth(12);


		// One constraints object is reused for all three placements, so each block resets every
		// field rather than relying on earlier values.
		GridBagConstraints gbc=new GridBagConstraints();
		GridBagLayout gbl=new GridBagLayout();
		setLayout(gbl);

	// BUILD SPLIT PANELS PORTION OF GUI
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets=new Insets(0,0,0,0);
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=4;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.ipadx=0;
		gbc.ipady=0;
		// Weights of 1.0 on both axes give the split panels all extra space as the frame is
		// resized.
		gbl.setConstraints(spMain,gbc);
		add(spMain);

	// BUILD SPLIT PANEL TO HOLD STATUS & BUTTON
		Panel pStatus=new Panel();
		GridBagLayout gblps=new GridBagLayout();
		pStatus.setLayout(gblps);
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,0,0);
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.ipadx=0;
		gbc.ipady=0;
		// The label stretches across the strip, and the Refresh button keeps its natural size to
		// its right.
		gblps.setConstraints(lStatus,gbc);
		pStatus.add(lStatus);
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=new Insets(0,0,0,0);
		gbc.gridx=1;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gblps.setConstraints(bRedraw,gbc);
		pStatus.add(bRedraw);

	// ADD STATUS & BUTTON TO MAIN
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,0,0);
		gbc.gridx=0;
		// gridy is 3 with rows 1 and 2 empty; GridBagLayout gives empty rows no height, so the
		// strip sits directly under the views.
		gbc.gridy=3;
		gbc.gridwidth=4;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gbl.setConstraints(pStatus,gbc);
		add(pStatus);

		// The frame sits 410 pixels from the left and fills the rest with a 20-pixel margin; on a
		// 1920x1080 screen it is 1490x1040, ending at x=1900 and y=1060.
		setBounds(410,20,screen.width-430,screen.height-40);
		setVisible(true);
	}
	/**
	 * An else-if chain compares the event source with each control; the first match handles the
	 * event, and unmatched sources do nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==bRedraw)
		{
			CarEdImpl.redraw(true);
		}
		else if (e.getSource()==miCut) CarEdImpl.actionCut();
		else if (e.getSource()==miCopy) CarEdImpl.actionCopy();
		else if (e.getSource()==miPaste) CarEdImpl.actionPaste();
		else if (e.getSource()==miUndo) CarEdImpl.actionUndo();
		else if (e.getSource()==miRedo) CarEdImpl.actionRedo();
		else if (e.getSource()==miGroup)
		{
			new ComponentGroup(this,0);
		}
		else if (e.getSource()==miBG)
		{
		}
		else if (e.getSource()==miInfo)
		{
			new InfoDialog(this);
		}
		else if (e.getSource()==miOpen)
		{
			FileDialog fd=new FileDialog(this,"Open (OBJ,DAT,ASC)",FileDialog.LOAD);
			// The dialog is modal, so execution waits here; getFile() returns null when the user
			// cancels.
			fd.show();
			String sFile=fd.getFile();
			String sDir=fd.getDirectory();
			if (sFile!=null)
			{
				// open catches its own errors and does not throw, so the path is added to the
				// recent list after this call whatever the load result.
				open(sDir,sFile);
				rfm.add(sDir+sFile, sFile);
			}
		}
		else if (e.getSource()==miExtractPixies)
		{
			FileDialog fd=new FileDialog(this,"Select PIXIES File",FileDialog.LOAD);
			fd.show();
			String sFile=fd.getFile();
			String sDir=fd.getDirectory();
			if (sFile!=null)
			{
				// Extraction runs only when the chosen name starts with "pixies" in any letter
				// case, and it receives the directory, not the file.
				if (sFile.toLowerCase().startsWith("pixies"))
				{
					CarmaTools.pixExtract(sDir);
				}
			}
		}
		else if (e.getSource()==miMenuImages)
		{
			FileDialog fd=new FileDialog(this,"Select TIF to convert",FileDialog.LOAD);
			if (lastTGAToPIX!=null) fd.setDirectory(lastTGAToPIX);
			fd.show();
			String sFile=fd.getFile();
			String sDir=fd.getDirectory();
			lastTGAToPIX=sDir;
			if (sFile!=null)
			{
				// The case-insensitive check accepts "A.TIF" and "a.tif" but not "a.tiff".
				if (sFile.toLowerCase().endsWith("tif"))
				{
					CarmaTools.createMenuImage(sDir+sFile);
				}
			}
		}
		else if (e.getSource()==rfm)
		{
			// The action command is treated as a complete path, so the directory argument is
			// empty.
			open("", e.getActionCommand());
			lastFile=e.getActionCommand();
		}
		else if (e.getSource()==miSave)
		{
			FileDialog fd=new FileDialog(this,"Save OBJ",FileDialog.SAVE);
			// With no previous file, the suggested name is carPath plus carName plus ".OBJ", for
			// example "cars/Foo/" and "Foo" give "cars/Foo/Foo.OBJ"; otherwise the last path is
			// reused.
			String dir=CarEdImpl.carPath;
			if (lastFile==null)
			{
				dir+=(CarEdImpl.carName+".OBJ");
			}
			else dir=lastFile;
			fd.setFile(dir);
			fd.show();
			String sFile=fd.getFile();
			String sDir=fd.getDirectory();
			if (sFile!=null)
			{
				lastFile=sDir+sFile;
				// With no model loaded nothing is written, but lastFile and the recent list are
				// still updated.
				if (CarEdImpl.grp!=null) CarEdImpl.grp.saveObj(sDir+sFile);
				rfm.add(sDir+sFile,sFile);
			}
		}
		else if (e.getSource()==miRename)
		{
			if (CarEdImpl.grp!=null)
			{
				NameDialog nd=new NameDialog(ae,CarEdImpl.grp.carName,"Enter the new name of the new car");
				if (nd.name!=null)
				{
					// Spaces become underscores, so "My Car" becomes "My_Car" before it is used in
					// folder and file names.
					nd.name=nd.name.replace(' ','_');
					// Undo and redo history is dropped, so steps recorded before the rename cannot
					// be replayed.
					CarEdImpl.vUndoStack=new Vector(1);
					CarEdImpl.vRedoStack=new Vector(1);
					CarEdImpl.carName=nd.name;
					CarEdImpl.grp.carName=nd.name;
					// With baseDir "cars/" and name "My_Car", lastFile becomes
					// "cars/My_Car/My_Car.OBJ" and carPath becomes "cars/My_Car/".
					lastFile=CarEdImpl.baseDir+CarEdImpl.carName+File.separator+CarEdImpl.carName+".OBJ";
					CarEdImpl.carPath=CarEdImpl.baseDir+CarEdImpl.carName+File.separator;
					File f=new File(CarEdImpl.carPath);
					// mkdir creates only the last folder level. The model folder is created before
					// its tiffrgb subfolder because the subfolder needs its parent.
					if  (!f.exists()) { f.mkdir(); }
					f=new File(CarEdImpl.carPath+File.separator+"tiffrgb"+File.separator);
					if  (!f.exists()) { f.mkdir(); }
					CarEdImpl.redraw(true);
					ae.setTitle("CarEd "+version+" - ["+CarEdImpl.carName+"]");
				}
			}
		}
		else if (e.getSource()==miExit)
		{
			closing();
		}
		else if (e.getSource()==miASCObj)
		{
			// Brings the component editor forward if it is already open, otherwise shows it.
			if (ASCObjectEd.aoe.isVisible()) { ASCObjectEd.aoe.toFront(); }
			else
			{
				ASCObjectEd.aoe.setVisible(true);
			}
		}
		else if (e.getSource()==miImport)
		{
			// Import needs a loaded model to receive the components, so it does nothing without
			// one.
			if (CarEdImpl.grp==null) { return; }
			FileDialog fd=new FileDialog(this,"Import .OBJ",FileDialog.LOAD);
			fd.setDirectory(CarEdImpl.baseDir+"lib"+File.separator);
			fd.show();
			String sFile=fd.getFile();
			String sDir=fd.getDirectory();
			if (sFile!=null)
			{
				// Each object read from the file is appended to the current group; the texture and
				// component lists are then rebuilt, and the selection is cleared before the
				// redraw.
				BBModelGroup g=BBModelGroup.loadObj(sDir+sFile,true);
				for (int i=0;i<g.vObjects.size();i++)
				{
					CarEdImpl.grp.addObject((BBModelObject)g.vObjects.elementAt(i));
				}
				ASCObjectEd.aoe.resetTextures();
				ASCObjectEd.aoe.resetComponents();
				CarEdImpl.setSelected(new Vector(1));
				CarEdImpl.redraw(true);
			}
		}
		else if (e.getSource()==miExport)
		{
			if (CarEdImpl.curObj!=null)
			{
				BBModelGroup g=new BBModelGroup();
				g.addObject((BBModelObject)CarEdImpl.curObj.clone());
				// The single-object group is saved under the name "lib", the same folder the
				// Import dialog opens in.
				g.carName="lib";
				File f=new File(CarEdImpl.baseDir+"lib"+File.separator);
				// The lib folder is created before the dialog so the suggested path points to an
				// existing directory.
				if  (!f.exists()) { f.mkdir(); }
				FileDialog fd=new FileDialog(this,"Export .OBJ",FileDialog.SAVE);
				String fname=CarEdImpl.baseDir+"lib"+File.separator+CarEdImpl.curObj.name+".OBJ";
				fd.setFile(fname);
				fd.show();
				String sFile=fd.getFile();
				String sDir=fd.getDirectory();
				if (sFile!=null)
				{
					g.saveObj(sDir+sFile);
				}
			}
		}
		else if (e.getSource()==miContents)
		{
			Runtime r=Runtime.getRuntime();
			try
			{
				// Asks the operating system to run the command; any failure to start it is
				// ignored.
				r.exec("start.exe CarEd.html");
			}
			catch (Exception ex) { return; }
		}
		else if (e.getSource()==miAbout)
		{
			new MessageBox(this,"About","CarEd "+version+" (c) 1999 Sam Example\n"+
				" A Carmageddon II car model editor",-1);
		}
		else if (e.getSource()==miHelp)
		{
			new MessageBox(this,"CarEd Help","For detailed help, see the CarEd.HTML\n"+
				"or visit the official CarEd support site:\n (The Carmageddon Fan Club)\n http://support.example\n"+
				"\n Hotkeys:\n Delete\t- Cut selected points\n Ctrl-x\t- Cut selected points\n Ctrl-c\t- Copy selected points\n"+
				" Ctrl-v\t- Paste points\n Ctrl-z\t- Undo\n"+
				" Alt-Bksp\t- Undo\n TAB\t- Cycle through translate locks\n i\t- invert selected triangle face\n"+
				" 2\t- previous triangle face\n w\t- next triangle face\n"+
				" 1\t- previous vertex\n q\t- next vertex\n d\t- define triangle\n x\t- align X\n y\t- align Y\n z\t- align Z\n"+
				"\n Alt-1\t- load ZY Trace Image\n\n Alt-2\t- load XY Trace Image\n\n Alt-3\t- load XZ Trace Image\n"+
				"\n Edit window Mouse actions:\n left click\t\t- de-select all points\n left drag\t\t- translate the view\n Alt-click\t\t- add a point\n Alt-drag\t\t- scale the view\n Ctrl-drag\t\t- select points\n Shift-drag\t- de-select points\n"+
				" right drag\t- translate selected points\n",350,0);
		}
		else if (e.getSource()==miNew)
		{
			// Clearing lastFile makes the next Save suggest carPath plus carName again.
			CarEdImpl.actionNewModel();
			lastFile=null;
		}
		else if (e.getSource()==miSaveDAT)
		{
			CarEdImpl.actionCompileCar();
		}
		else if (e.getSource()==miSaveASC)
		{
			if (CarEdImpl.grp==null) return;
			// Export starts only if the user confirms this warning; cancelling leaves everything
			// unchanged.
			MessageBox mb=new MessageBox(this,"Warning","Warning, if you save as a .ASC,\n you will lose all texture data.\n\n Do you wish to proceed?",1);
			if (mb.okHit)
			{
				FileDialog fd=new FileDialog(this,"Save ASC",FileDialog.SAVE);
				// Replaces the last four characters, so "cars/Foo/Foo.OBJ" becomes
				// "cars/Foo/Foo.ASC"; names already ending in ".asc" are kept.
				if(lastFile!=null && lastFile.length()>=4 && !lastFile.toLowerCase().endsWith(".asc"))
				{
					lastFile=lastFile.substring(0,lastFile.length()-4)+".ASC";
				}
				fd.setFile(lastFile);
				fd.show();
				String sFile=fd.getFile();
				String sDir=fd.getDirectory();
				if (sFile!=null)
				{
					CarEdImpl.grp.saveASC(sDir+sFile);
				}
			}
		}
	}
	/**
	 * Writes the recent-file menu to Recent.dat and then exits. A write error is ignored, so the
	 * program still exits.
	 */
	public void closing()
	{
		try
		{
			java.io.ObjectOutputStream oos=new java.io.ObjectOutputStream(new java.io.FileOutputStream("Recent.dat"));
			oos.writeObject(rfm);
			oos.close();
		} catch (IOException e) { }
	    System.exit(1); 
	}

	/**
	 * Both Effect Links and Show Axis arrive here; the handler ignores which item changed and only
	 * triggers a redraw.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		CarEdImpl.actionRedraw();
	}
	/**
	 * Switches on the key code; each case checks its own modifiers, and keys without a case are
	 * ignored.
	 */
	public void keyPressed(KeyEvent e)
	{
		switch (e.getKeyCode())
		{
			// Alt-1 toggles the ZY trace image; 1 alone steps to the previous point.
			case KeyEvent.VK_1: // 1
			  if (e.isAltDown())
			  {
				loadTrace(czy);
			  }
			  else
			  {
			    CarEdImpl.actionLastPoint();
			  }
			  break;
			case KeyEvent.VK_2: // 2
			  if (e.isAltDown())
			  {
				loadTrace(cxy);
			  }
			  else
			  {
			    CarEdImpl.actionLastPoly();
			  }
			  break;
			case KeyEvent.VK_3:
			  if (e.isAltDown())
			  {
				loadTrace(cxz);
			  }
			  break;
			case KeyEvent.VK_Q:
			    CarEdImpl.actionNextPoint();
				break;
			case KeyEvent.VK_W:
			    CarEdImpl.actionNextPoly();
				break;
			// The undo snapshot is pushed before the face is removed, so one undo restores it; the
			// selection then moves to the previous face.
			case KeyEvent.VK_R:
				CarEdImpl.pushUndo();
				CarEdImpl.actionRemoveFace();
				CarEdImpl.actionLastPoly();
				CarEdImpl.redraw(true);
				break;
			case KeyEvent.VK_DELETE:
			    CarEdImpl.actionCut();
				break;
			case KeyEvent.VK_BACK_SPACE:
				if (e.isAltDown())
				{
				    CarEdImpl.actionUndo();
				}
				break;
			// Ctrl-Z undoes; Z alone aligns on Z.
			case KeyEvent.VK_Z:
				if (e.isControlDown())
				{
				    CarEdImpl.actionUndo();
				}
			    else
				{
				   CarEdImpl.actionAlignZ();
				}
				break;
			case KeyEvent.VK_V:
			    if (e.isControlDown())
				{
	                CarEdImpl.actionPaste(); //ctrl-V
				}
				break;
			case KeyEvent.VK_C:
				if (e.isControlDown())
				{
					CarEdImpl.actionCopy();
				}
			    break;
			case KeyEvent.VK_TAB:
				// cycle: unlocked -> horizontal lock -> vertical lock
			    if (ASCCan.mode==0)
				{
				    ASCCan.mode=1;
					lStatus.setText("HORIZONTAL TRANSLATE LOCK");
				}
				else
				if (ASCCan.mode==1)
				{
					ASCCan.mode=2;
					lStatus.setText("VERTICAL TRANSLATE LOCK");
				}
				else
				{
					ASCCan.mode=0;
					lStatus.setText("UNLOCKED TRANSLATION");
				}
				break;
				
			case KeyEvent.VK_I:
				CarEdImpl.actionInvertFace();
				CarEdImpl.redraw(true);
				break;
			case KeyEvent.VK_X:
       	        if (e.isControlDown())
				{
	                CarEdImpl.actionCut(); //ctrl-X
				}
				else CarEdImpl.actionAlignX();
				break;
			case KeyEvent.VK_Y:
				CarEdImpl.actionAlignY();
				break;
			case KeyEvent.VK_D:
				CarEdImpl.actionDefineFace();
				break;
			case KeyEvent.VK_M:
				// Each press flips the flag and the status label shows the new state.
				xmlock=!xmlock;
				if (xmlock)
				{
					lStatus.setText("X Mirror lock enabled");
				}
				else lStatus.setText("X Mirror lock disabled");
			break;
		}
	}
	public void keyReleased(KeyEvent e)
	{
	}
	public void keyTyped(KeyEvent e)
	{
	}
	/**
	 * Toggles a view's trace image: if one is set, it is cleared; otherwise a chosen file is
	 * loaded. MediaTracker waits until the image is fully loaded, so the redraw sees the complete
	 * picture. Errors, including an interrupted wait, are swallowed, and the views are redrawn in
	 * every case.
	 */
	void loadTrace(ASCCan ac)
	{
		if (ac.trace != null)
		{
			ac.trace = null;
		}
		else
		try
		{
			FileDialog fd=new FileDialog(this,"Load Trace Image",FileDialog.LOAD);
			fd.show();
			if (fd.getFile()!=null)
			{
				String fn=fd.getDirectory()+fd.getFile();
				ac.trace=getToolkit().getImage(fn);
				MediaTracker mt=new MediaTracker(this);
				mt.addImage(ac.trace,0);
				mt.waitForAll();
			}
		} catch (Exception e) { }
		CarEdImpl.redraw(false);
	}
	/**
	 * Picks a loader by checking the ".ASC" file extension first, then the header bytes for the
	 * two OBJ versions, and falls back to the DAT loader. Only OBJ 1.10 updates carName and
	 * carPath, and only ASC sets lastFile. After any successful load, the component editor, the
	 * selection, the title and the views are refreshed.
	 */
	public void open(String sDir,String sFile)
	{
		try
		{
			File f=new File(sDir+sFile);
			// Thirteen bytes cover the ten-character "J3DOBJ1.xx" headers tested below.
			byte[] b=new byte[13];
			java.io.FileInputStream fis=new java.io.FileInputStream(f);
			fis.read(b);
			fis.close();
			String s=new String(b);
			if (sFile.toUpperCase().endsWith(".ASC"))
			{
				CarEdImpl.grp=BBModelGroup.loadASC(sDir+sFile);
				lastFile=sDir+sFile;
			}
			else if (s.startsWith("J3DOBJ1.00"))
			{
				CarEdImpl.grp=BBModelGroup.loadObj10(sDir+sFile);
			}
			else if (s.startsWith("J3DOBJ1.10"))
			{
				CarEdImpl.grp=BBModelGroup.loadObj(sDir+sFile);
				CarEdImpl.carName=CarEdImpl.grp.carName;
				CarEdImpl.carPath=CarEdImpl.baseDir+CarEdImpl.grp.carName+File.separator;
			}
			else
			{
				// The material list is replaced only before a DAT load.
				ASCObjectEd.aoe.vMats=new Vector(5);
				CarEdImpl.grp=BBModelGroup.loadDAT(sDir+sFile);
			}
			ASCObjectEd.aoe.resetTextures();
			ASCObjectEd.aoe.resetComponents();
			CarEdImpl.setSelected(new Vector(1));
			ae.setTitle("CarEd "+version+" - ["+CarEdImpl.carName+"]");
			CarEdImpl.redraw(true);
		} catch (Exception ex) { new MessageBox(this,"Error","Could not load file:"+sDir+sFile,0); ex.printStackTrace(); }
	}
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing the window goes through closing(), so the recent list is saved just as it is for
	 * File > Exit.
	 */
	public void windowClosing(WindowEvent e) { closing(); }
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) { }
}
