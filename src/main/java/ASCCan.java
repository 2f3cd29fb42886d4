/*
 * Shows a model in one of three flat views, chosen by `type`, and edits its vertices with the
 * mouse. Model points go to pixels through `getPoint(BBModelVertex)`, which adds the view offset,
 * multiplies by `scale` and adds the canvas center; `getPoint(Point)` runs this backwards. A press
 * records `mouseDownLoc`. A drag then pans, zooms, draws a selection box or moves the
 * link-selected vertices, and the release finishes the box selection or redraws after a move.
 * `redraw` renders into an off-screen `buffer` that only exists after `setBounds` gets a positive
 * size, and `paint` just copies that buffer to the screen. `mode` and `lastCur` are static, so all
 * canvases share them.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;

// ----------------------------------------- Canvas for vertex editing --------------------------------------------
class ASCCan extends Canvas implements MouseListener, MouseMotionListener
{
    /**
     * Off-screen image that all model drawing goes into; it stays null until `setBounds` gets a
     * positive size, and `redraw` and `paint` do nothing while it is null.
     */
    Image buffer;
    /**
     * `numPoly` counts the faces drawn by the last `redraw`. `type` picks the projection: 1 shows
     * model (z, y), 2 shows (-x, y), and any other value shows (x, -z).
     */
    int numPoly, type = 0;
    /**
     * Optional reference image that `redraw` scales to fit behind the model.
     */
    Image trace;
    /**
     * Pixels per model unit; the zoom drag keeps it at 1 or more.
     */
    double scale = 300;
    /**
     * Pan offsets in model units, added before scaling, so a pan stays put in the model when the
     * zoom changes.
     */
    double offsetX, offsetY;
    int canvasW, canvasH, centerX, centerY; // canvas size and its center

    /**
     * `mouseDownLoc` is the drag anchor and is null between release and the next press. Pan, zoom
     * and move reset it on each event so every delta is incremental, while box selection keeps it
     * as one fixed corner. `lastPoint` is the box corner currently drawn on screen, and null means
     * no box is showing.
     */
    Point mouseDownLoc, lastPoint;
    int dragType = -1;    // -1 = no box, 1 = add to selection, 2 = remove from selection

    /**
     * `mode` limits point moves: 0 moves freely, 1 only horizontally, 2 only vertically. `lastCur`
     * caches the cursor last set (0 default, 1 hand, 2 crosshair, 3 move, 4 east-resize, 5
     * north-resize), so the same cursor is not set again on every event.
     */
    static int mode = 0, lastCur = 0;

    ASCCan()
    {
        super();
        setBackground(Color.black);
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    /**
     * XOR drawing restores the pixels when the same line is drawn twice. So the previous box at
     * `lastPoint` is drawn again to erase it before the new box from `mouseDownLoc` to (x, y) is
     * drawn. It paints straight onto the screen, not into `buffer`.
     */
    public void drawXORBox(int x, int y)
    {
        Graphics g = this.getGraphics();
        g.setColor(Color.white);
        g.setXORMode(Color.black);
        if(lastPoint != null)
        {
            g.drawLine(lastPoint.x, lastPoint.y, mouseDownLoc.x, lastPoint.y);
            g.drawLine(lastPoint.x, lastPoint.y, lastPoint.x, mouseDownLoc.y);
            g.drawLine(lastPoint.x, mouseDownLoc.y, mouseDownLoc.x, mouseDownLoc.y);
            g.drawLine(mouseDownLoc.x, mouseDownLoc.y, mouseDownLoc.x, lastPoint.y);
        }
        g.drawLine(mouseDownLoc.x, mouseDownLoc.y, x, mouseDownLoc.y);
        g.drawLine(mouseDownLoc.x, mouseDownLoc.y, mouseDownLoc.x, y);
        g.drawLine(mouseDownLoc.x, y, x, y);
        g.drawLine(x, y, x, mouseDownLoc.y);
        g.dispose();
        lastPoint = new Point(x, y);
    }
    /**
     * Gives the pixel offset of an axis label from the axis end point, placing it past the end of
     * the line: left (-13, 6), right (7, 6), up (-3, -3), and down or zero-length (-3, 12).
     */
    Point getOrientation(int ox, int oy, int px, int py) // ox/oy is start point, px/py is end point
    {
        if(ox > px) return new Point(-13, 6);
        else if(ox < px) return new Point(7, 6);
        else if(oy > py) return new Point(-3, -3);
        return new Point(-3, 12);
    }

    /**
     * Example for `type` 0, with zero offsets, `scale` 300 and a 600x400 canvas (center 300, 200):
     * vertex (1, 0, 2) gives x=1 and y=-2, then 300 and 600 after scaling, then pixel (600, 800).
     * The int cast truncates toward zero.
     */
    Point getPoint(BBModelVertex v)
    {
        double x, y;
        if(type == 1)
        {
            x = v.z;
            y = v.y;
        }
        else if(type == 2)
        {
            x = -v.x;
            y = v.y;
        }
        else
        {
            x = v.x;
            y = -v.z;
        }
        x += offsetX;
        y += offsetY;
        x *= scale;
        // Screen y grows downward, so y is negated to make positive view y point up.
        y *= -scale;
        x += centerX;
        y += centerY;
        return new Point((int)x, (int)y);
    }
    // Converts a pixel point to an absolute 3D point
    Point3f getPoint(Point p)
    {
        double x, y, z=0;
        x = p.x - centerX;
        y = p.y - centerY;
        x /= scale;
        y /= -scale;
        x -= offsetX;
        y -= offsetY;
        // map the view axes back to model axes
        if(type == 1)
        {
            z = x;
            x = 0;
        }
        else if(type == 2) x = -x;
        else
        {
            z = -y;
            y = 0;
        }
        return new Point3f((float)x, (float)y, (float)z);
    }

    /**
     * Ctrl and shift clicks are left to box selection. An alt click adds a vertex at the cursor to
     * the current object, with depth 0, and selects it. Undo is pushed before the change. The
     * object editor is given the last index, since the new vertex is expected at the end of
     * `vVerts`.
     */
    public void mouseClicked(MouseEvent e)
    {
        if(e.isControlDown() || e.isShiftDown()) return;
        if(e.isAltDown()) // Insert new point at the mouse position
        {
			if(CarEdImpl.grp == null) CarEdImpl.actionNewModel(); // make sure a group exists
			if(CarEdImpl.grp.vObjects.size() <= 0) CarEdImpl.actionNewComponent(); // make sure an object exists
            CarEdImpl.pushUndo();
            BBModelObject o = CarEdImpl.curObj;
            Point3f p = getPoint(new Point(e.getX(), e.getY()));
            BBModelVertex v = new BBModelVertex(p.x, p.y, p.z);
            o.addVertex(v);
            Vector<BBModelVertex> ve = new Vector<BBModelVertex>();
            ve.addElement(v);
            CarEdImpl.setSelected(ve);
            ASCObjectEd.aoe.selectPoint(CarEdImpl.curObj.vVerts.size() - 1);
        }
        else // Plain click
        {
            // Clear the selection
            CarEdImpl.setSelected(new Vector<BBModelVertex>(1));
            // An empty selection is set and the view is redrawn, so every selection circle
            // disappears.
            CarEdImpl.actionRedraw();
        }
    }
    /**
     * Modifiers are checked in order: ctrl draws an add-box, shift draws a remove-box, alt zooms,
     * a plain left drag pans, and anything else moves points. Any exception thrown during handling
     * is swallowed.
     */
    public void mouseDragged(MouseEvent e)
    {
        if(mouseDownLoc == null)
        {
            return;
        }
        try
        {
            if(e.isControlDown())
            {
                drawXORBox(e.getX(), e.getY());
                dragType = 1;
            }
            else if(e.isShiftDown())
            {
                drawXORBox(e.getX(), e.getY());
                dragType = 2;
            }
            else if(e.isAltDown()) // zoom
            {
                // Zoom is horizontal only: dragging 10 pixels to the right adds 10 to `scale`. The
                // value is clamped back to 1 if it reaches zero or below.
                scale -= (mouseDownLoc.x - e.getX());
                if(scale <= 0) scale = 1;
                mouseDownLoc = new Point(e.getX(), e.getY());
                refresh();
            }
            else
            {
                // Exact equality with `BUTTON1_MASK`, so a right or middle drag, or a left drag
                // with another modifier held, falls to the point-move branch.
                if(e.getModifiers() == InputEvent.BUTTON1_MASK) // plain left-button drag pans the view
                {
                    if(lastCur != 1)
                    {
                        setCursor(new Cursor(Cursor.HAND_CURSOR));
                        lastCur = 1;
                    }
                    // The pixel delta divided by `scale` becomes model units, with y flipped for
                    // screen direction. At `scale` 300, a 30-pixel drag to the right adds 0.1 to
                    // `offsetX`.
                    offsetX -= (mouseDownLoc.x - e.getX()) / scale;
                    offsetY += (mouseDownLoc.y - e.getY()) / scale;
                    mouseDownLoc = new Point(e.getX(), e.getY());
                    refresh();
                    return;
                }
                else // Move point(s)
                {
                    // Undo is pushed only on the first move event after a press, so a whole drag
                    // undoes as one step.
                    if(firstMove)
                    {
                        CarEdImpl.pushUndo();
                        firstMove = false;
                    }
                    double offX = 0, offY = 0;
                    if(mode == 0)
                    {
                    	if(lastCur != 3)
                    	{
                    		setCursor(new Cursor(Cursor.MOVE_CURSOR));
                    		lastCur = 3;
                    	}
                    	// This gives (current x - anchor x) / scale; screen y is flipped, so an
                    	// upward drag gives a positive `offY`.
                    	offX = (-(mouseDownLoc.x - e.getX())) / scale;
                    	offY = (mouseDownLoc.y - e.getY()) / scale;
                    }
                    else if(mode == 1)
                    {
                    	if(lastCur != 4)
                    	{
                    		setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                    		lastCur = 4;
                    	}
                    	offX = (-(mouseDownLoc.x - e.getX())) / scale;
                    }
                    else if(mode == 2)
                    {
                    	if(lastCur != 5)
                    	{
                    		setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
                    		lastCur = 5;
                    	}
                    	offY = (mouseDownLoc.y - e.getY()) / scale;
                    }
                    double dx, dy, dz;
                    // Maps the view delta back to model axes using the same mapping as `getPoint`;
                    // the depth axis gets no movement.
                    if(type == 1)
                    {
                        dz = offX;
                        dx = 0;
                        dy = offY;
                    }
                    else if(type == 2)
                    {
                        dx = -offX;
                        dz = 0;
                        dy = offY;
                    }
                    else
                    {
                        dx = offX;
                        dz = -offY;
                        dy = 0;
                    }
                    // Moves the link-selected set from `getLinkSelected`, not only the plain
                    // selection.
                    Vector<BBModelVertex> vSel = CarEdImpl.getLinkSelected();
                    for(int i=0; i<vSel.size(); i++)
                    {
                        BBModelVertex v = vSel.elementAt(i);
                        double fx = dx;
                        // The side test uses x before the move, so a vertex exactly at x=0 moves
                        // with the positive side.
                        if(ASCEd.xmlock && v.x < 0) fx = -dx; // mirror movement on the left-hand side
                        v.translate((float)fx, (float)dy, (float)dz);
                    }
                    // Resets the anchor so the next event applies only the new delta.
                    mouseDownLoc = new Point(e.getX(), e.getY());
                    CarEdImpl.actionRedraw();
                    return;
                }
            }
        }
        catch (Exception e2){}
    }

    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mouseMoved(MouseEvent e)
    {
        Point3f p = getPoint(new Point(e.getX(), e.getY()));
        if(type == 1) ASCEd.ae.lStatus.setText("z:" + p.z + " y:" + p.y);
        else if(type == 2) ASCEd.ae.lStatus.setText("x:" + p.x + " y:" + p.y);
        else ASCEd.ae.lStatus.setText("x:" + p.x + " z:" + p.z);
    }
    /**
     * Set on every press and cleared by the first point move; `mouseReleased` uses it to tell
     * whether points were moved.
     */
    boolean firstMove = true; // used as flag to signal if undo state has already been pushed
    /**
     * Resets the anchor, box and undo flag before any drag, and shows a crosshair for box
     * selection or a hand for panning.
     */
    public void mousePressed(MouseEvent e)
    {
		mouseDownLoc = new Point(e.getX(), e.getY());
		lastPoint = null;
		firstMove = true;
		if(e.isControlDown() || e.isShiftDown())
    	{
    		if(lastCur != 2)
    		{
    			setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    			lastCur = 2;
    		}
    	}
    	else if(e.getModifiers() == InputEvent.BUTTON1_MASK) // plain left button: pan
    	{
    		if(lastCur != 1)
    		{
    			setCursor(new Cursor(Cursor.HAND_CURSOR));
    			lastCur = 1;
    		}
    	}
    }
    /**
     * If a box is showing, it is erased by drawing it again in XOR mode, and the vertices inside
     * it then change the selection as `dragType` says.
     */
    public void mouseReleased(MouseEvent e)
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        lastCur = 0;
        if(lastPoint != null)
        {
            Graphics g = this.getGraphics();
            g.setXORMode(Color.black);
            g.drawLine(lastPoint.x, lastPoint.y, mouseDownLoc.x, lastPoint.y);
            g.drawLine(lastPoint.x, lastPoint.y, lastPoint.x, mouseDownLoc.y);
            g.drawLine(lastPoint.x, mouseDownLoc.y, mouseDownLoc.x, mouseDownLoc.y);
            g.drawLine(mouseDownLoc.x, mouseDownLoc.y, mouseDownLoc.x, lastPoint.y);
            g.dispose();

            // Fix the points -- need to be in correct order
            int tmp;

            // Swaps the corners so `mouseDownLoc` is the top-left and `lastPoint` the
            // bottom-right, whatever the drag direction. For example, a press at (200, 150) and
            // release at (100, 50) give (100, 50) and (200, 150).
            if(mouseDownLoc.x > lastPoint.x)
            {
                tmp = mouseDownLoc.x;
                mouseDownLoc.x = lastPoint.x;
                lastPoint.x = tmp;
            }
            if(mouseDownLoc.y > lastPoint.y)
            {
                tmp = mouseDownLoc.y;
                mouseDownLoc.y = lastPoint.y;
                lastPoint.y = tmp;
            }

            // And select all points in box bounds
            Vector<BBModelVertex> vEffect = new Vector<BBModelVertex>(1);
            for(int j=0; j<CarEdImpl.grp.vObjects.size(); j++)
            {
            	BBModelObject o = (BBModelObject) CarEdImpl.grp.vObjects.elementAt(j);
                // only specific objects if needed
                if((j != CarEdImpl.objIdx || ASCObjectEd.aoe.cbAllVis.getState()) && (!ASCObjectEd.aoe.cbAllVis.getState() || !o.visible)) continue;
	            for(int i=0; i<o.vVerts.size(); i++)
	            {
	                BBModelVertex v = (BBModelVertex) o.vVerts.elementAt(i);
	                Point p = getPoint(v);
	                // The bounds are inclusive, so a vertex exactly on the box edge is selected.
	                if(p.x >= mouseDownLoc.x && p.x <= lastPoint.x && p.y >= mouseDownLoc.y && p.y <= lastPoint.y)
	                {
	                    vEffect.addElement(v);
	                }
	            }
            }
            // Adds the vertices in the box that are not already selected, comparing by identity so
            // none appears twice.
            if(dragType == 1) // additive
            {
        		Vector<BBModelVertex> vSel = CarEdImpl.getSelected();
                for (int i = 0; i < vEffect.size(); i++)
                {
                	boolean found = false;
                    for (int j = 0; j < vSel.size(); j++)
                    {
                        if(vSel.elementAt(j) == vEffect.elementAt(i))
                        {
                        	found = true;
                        	break;
                        }
                    }
                    if(!found) vSel.addElement(vEffect.elementAt(i));
                }
                CarEdImpl.setSelected(vSel);
                // Select only point in GUI
                if(vSel.size() == 1)
                {
                	BBModelVertex v = vSel.elementAt(0);
                	if(v.o == CarEdImpl.curObj) ASCObjectEd.aoe.selectPoint(CarEdImpl.curObj.vVerts.indexOf(v));
                }
                CarEdImpl.redraw(false);
            }
            else if(dragType == 2) // remove from selection
            {
        		Vector<BBModelVertex> vSel = CarEdImpl.getSelected();
                for (int i = 0; i < vEffect.size(); i++)
                {
                	boolean found = false;
                	int j=0;
                    for (j = 0; j < vSel.size(); j++)
                    {
                        // Removal compares with `equals` and removes only the first match in the
                        // selection for each vertex in the box.
                        if(vSel.elementAt(j).equals(vEffect.elementAt(i)))
                        {
                        	found = true;
                        	break;
                        }
                    }
                    if(found) vSel.removeElementAt(j);
                }
				CarEdImpl.setSelected(vSel);
                // Select only point in GUI
                if(vSel.size() == 1)
                {
                	BBModelVertex v = vSel.elementAt(0);
                	if(v.o == CarEdImpl.curObj) ASCObjectEd.aoe.selectPoint(CarEdImpl.curObj.vVerts.indexOf(v));
                }
                CarEdImpl.redraw(false);
            }
            else CarEdImpl.redraw(true);
            // Clears the box state so the next drag starts with nothing to erase.
            lastPoint = null;
            dragType = -1;
        }
		else if (!firstMove) // Move points, etc
		{
            // Points were moved during this drag, so everything is redrawn.
            CarEdImpl.redraw(true);
         }
        // With no anchor, drag events are ignored until the next press.
        mouseDownLoc = null;
    }

    public void paint(Graphics g)
    {
        // Only copies the buffer, so a change is seen only after `redraw` or `refresh` has
        // rendered it.
        if(g == null || buffer == null) return;
        g.drawImage(buffer, 0, 0, this);
    }
    public void redraw()
    {
        // Resets the face count before the early returns, so a hidden or unsized canvas reports 0.
        numPoly = 0;
        if(buffer == null) return;
        // Skips the work while this canvas or its parent is hidden.
        if(!isVisible() || !getParent().isVisible()) return;
        Graphics g = buffer.getGraphics();
        g.setColor(Color.black);
        g.fillRect(0, 0, canvasW, canvasH);
        // Reference image stretch to fit viewport
        if(trace != null)
        {
        	// Fits the trace to the canvas width first, then to the height if it would be too
        	// tall, centering along the other axis. On a 400x300 canvas, an 800x400 image gets
        	// 400x200 at y offset 50, and a 400x400 image gets 300x300 at x offset 50.
        	int traceX = 0, traceY = 0;
        	int imgW = getSize().width;
        	int imgH = (int) (((double)imgW / (double)trace.getWidth(this)) * trace.getHeight(this));
			if(imgH > getSize().height)
			{
				imgH = getSize().height;
				imgW = (int) (((double)imgH / trace.getHeight(this)) * trace.getWidth(this));
				traceX = (getSize().width - imgW) >> 1;
			}
			else
			{
				traceY = (getSize().height - imgH) >> 1;
			}
        	g.drawImage(trace, traceX, traceY, imgW, imgH, this);
        }
        g.setColor(new Color(170, 60, 60));
        // The label comes from comparing this canvas with the editor's canvases by identity: `cxy`
        // is FRONT, `cxz` is TOP, and any other canvas is LEFT.
        if(this == ASCEd.ae.cxy) g.drawString("FRONT", 4, 15);
        else if(this == ASCEd.ae.cxz) g.drawString("TOP", 4, 15);
        else g.drawString("LEFT", 4, 15);
        // Axis length in pixels is the smaller of `centerX` and `centerY`, minus 20. On a 600x400
        // canvas this is 180, which at `scale` 300 becomes 0.6 model units, so the axes keep the
        // same on-screen length at any zoom.
        float max = centerX - 20;
        if(max > centerY - 20) max = centerY - 20;
        if(ASCEd.ae.miAxis.getState()) // axis display toggle
        {
            BBModelVertex origin = new BBModelVertex(0, 0, 0);
            // Axis lines reach 'max' pixels from the origin
            BBModelVertex axisX = new BBModelVertex((float)(max/scale), 0, 0);
            BBModelVertex axisY = new BBModelVertex(0, (float)(max/scale), 0);
            BBModelVertex axisZ = new BBModelVertex(0, 0, (float)(max/scale));
            Point originPt = getPoint(origin);
            Point xPt = getPoint(axisX);
            Point yPt = getPoint(axisY);
            Point zPt = getPoint(axisZ);
            Point ori; // used to position axis labels
            // An axis pointing straight out of the view projects onto the origin pixel and is
            // skipped; X is skipped this way in `type` 1.
            if(originPt.x != xPt.x || originPt.y != xPt.y)
            {
            	g.setColor(Color.green);
            	g.drawLine(originPt.x, originPt.y, xPt.x, xPt.y);
            	ori = getOrientation(originPt.x, originPt.y, xPt.x, xPt.y);
        		g.drawString("+X", xPt.x + ori.x, xPt.y + ori.y);
        		// opposite of X
            	axisX.x *= -1;
            	xPt = getPoint(axisX);
				g.drawLine(originPt.x, originPt.y, xPt.x, xPt.y);
				ori = getOrientation(originPt.x, originPt.y, xPt.x, xPt.y);
				g.drawString("-X", xPt.x + ori.x, xPt.y + ori.y);
            }
            if(originPt.x != yPt.x || originPt.y != yPt.y)
            {
            	g.setColor(new Color(100, 100, 255));
            	g.drawLine(originPt.x, originPt.y, yPt.x, yPt.y);
            	ori = getOrientation(originPt.x, originPt.y, yPt.x, yPt.y);
        		g.drawString("+Y", yPt.x + ori.x, yPt.y + ori.y);
        		// opposite of Y
        		axisY.y *= -1;
            	yPt = getPoint(axisY);
				g.drawLine(originPt.x, originPt.y, yPt.x, yPt.y);
				ori = getOrientation(originPt.x, originPt.y, yPt.x, yPt.y);
				g.drawString("-Y", yPt.x + ori.x, yPt.y + ori.y);
            }
            if(originPt.x != zPt.x || originPt.y != zPt.y)
            {
            	g.setColor(Color.magenta);
            	g.drawLine(originPt.x, originPt.y, zPt.x, zPt.y);
            	ori = getOrientation(originPt.x, originPt.y, zPt.x, zPt.y);
        		g.drawString("+Z", zPt.x + ori.x, zPt.y + ori.y);
        		// opposite of Z
        		axisZ.z *= -1;
            	zPt = getPoint(axisZ);
				g.drawLine(originPt.x, originPt.y, zPt.x, zPt.y);
				ori = getOrientation(originPt.x, originPt.y, zPt.x, zPt.y);
				g.drawString("-Z", zPt.x + ori.x, zPt.y + ori.y);
            }
        }

        // Link-selected points get circled
        Vector<BBModelVertex> vSel = CarEdImpl.getLinkSelected();

        if(CarEdImpl.grp != null)
        {
			for(int i=0; i<CarEdImpl.grp.vObjects.size(); i++)
			{
				BBModelObject o = (BBModelObject) CarEdImpl.grp.vObjects.elementAt(i);
				// With `visOnly` at -1, only hidden objects are skipped. With `visOnly` set to an
				// index, every other object is skipped, and that one is drawn even if hidden.
				if((!o.visible && ASCObjectEd.aoe.visOnly != i) || ((ASCObjectEd.aoe.visOnly != -1 && ASCObjectEd.aoe.visOnly != i))) continue;

				// Draw all other objects' polys in red
				if(o != CarEdImpl.curObj)
				{
					g.setColor(Color.red);
	                for(int j=0; j<o.vFaces.size(); j++)
	                {
	                    numPoly ++;
	                    BBModelFace f = (BBModelFace) o.vFaces.elementAt(j);
	                    // Face fields are indices into this object's `vVerts`; an index out of
	                    // range throws here.
	                    Point pa = getPoint((BBModelVertex) o.vVerts.elementAt(f.a));
	                    Point pb = getPoint((BBModelVertex) o.vVerts.elementAt(f.b));
	                    Point pc = getPoint((BBModelVertex) o.vVerts.elementAt(f.c));
	                    g.drawLine(pa.x, pa.y, pb.x, pb.y);
	                    g.drawLine(pa.x, pa.y, pc.x, pc.y);
	                    g.drawLine(pc.x, pc.y, pb.x, pb.y);
	                }
                	g.setColor(Color.white);
                    for(int j=0; j<o.vVerts.size(); j++)
                    {
                        BBModelVertex v = (BBModelVertex) o.vVerts.elementAt(j);
                        Point p = getPoint(v);
                        // Each vertex is drawn as a small 3x3-pixel cross.
                        g.drawLine(p.x - 1, p.y - 1, p.x + 1, p.y + 1);
                        g.drawLine(p.x + 1, p.y - 1, p.x - 1, p.y + 1);
                        // Draw selection circle
                        for(int k=0; k<vSel.size(); k++)
                        {
                            // A linear identity search for each vertex; a matching vertex gets an
                            // 8-pixel circle.
                            if(vSel.elementAt(k) == v)
                            {
                                g.drawOval(p.x - 4, p.y - 4, 8, 8);
                                break;
                            }
                        }
                    }
				}

			}
			g.setColor(Color.green);
	        // The current object is drawn last, in green, with the same vertex crosses and
	        // circles.
	        BBModelObject o = CarEdImpl.curObj;
	        if(o != null)
	        {
                for(int j=0; j<o.vFaces.size(); j++)
                {
                    numPoly ++;
                    BBModelFace f = (BBModelFace) o.vFaces.elementAt(j);
                    Point pa = getPoint((BBModelVertex) o.vVerts.elementAt(f.a));
                    Point pb = getPoint((BBModelVertex) o.vVerts.elementAt(f.b));
                    Point pc = getPoint((BBModelVertex) o.vVerts.elementAt(f.c));
                    g.drawLine(pa.x, pa.y, pb.x, pb.y);
                    g.drawLine(pa.x, pa.y, pc.x, pc.y);
                    g.drawLine(pc.x, pc.y, pb.x, pb.y);
                }
                g.setColor(Color.white);
	            for(int j=0; j<o.vVerts.size(); j++)
	            {
	                BBModelVertex v = (BBModelVertex) o.vVerts.elementAt(j);
	                Point p = getPoint(v);
	                g.drawLine(p.x - 1, p.y - 1, p.x + 1, p.y + 1);
	                g.drawLine(p.x + 1, p.y - 1, p.x - 1, p.y + 1);
	                // Draw selection circle
	                for(int k=0; k<vSel.size(); k++)
	                {
	                    if(vSel.elementAt(k) == v)
	                    {
	                        g.drawOval(p.x - 4, p.y - 4, 8, 8);
	                        break;
	                    }
	                }
	            }
	        }
        }
        g.dispose();
    }
    /**
     * Renders into the buffer and then asks for a repaint, which is the order `paint` needs.
     */
    public void refresh()
    {
        redraw();
        repaint();
    }
    // Recompute the center and back buffer whenever the size changes
    public void setBounds(int x, int y, int xs, int ys)
    {
        super.setBounds(x, y, xs, ys);
        if(xs <= 0 || ys <= 0) return;
        canvasW = xs;
        canvasH = ys;
        centerX = canvasW >> 1; // Convert width/height to actual center
        centerY = canvasH >> 1;
        buffer = createImage(xs, ys);
        redraw();
        repaint();
    }
}
