import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**************************************************************************
*Title: J3D Browser Canvas
*Description: Java3D rendering canvas to display objects
**************************************************************************/

class J3DBrowserCanvas extends Canvas3D implements MouseListener,
  MouseMotionListener
{
   TransformGroup tgDynamic;
   TransformGroup tgDynrx;
   TransformGroup tgDynry;
   TransformGroup tgObject; //holds the object being viewed
   BranchGroup bgScene; //Root of the scene
   SimpleUniverse universe;
   double scale = 1.0;
   /**
    * Holds the most recently constructed canvas. Each new instance replaces it.
    */
   static J3DBrowserCanvas me;
   float rotX = 0.0f; //Used to keep track of the Rotations
   float rotY = 0.0f;
   int dragType = 0; //0 if rotating, 1 if scaling
   int pressX, pressY; //Mouse coords when the mouse is pressed

   public J3DBrowserCanvas()
   {
      super(null);
      me = this;
      addMouseListener(this);
      addMouseMotionListener(this);
      //Create the root Branch Group
      bgScene = new BranchGroup();
      //Make this node allow a detach request
      bgScene.setCapability( BranchGroup.ALLOW_DETACH);

      //SETUP ENVIRONMENT
      //Create a TransformGroup node to hold the environment and the model
      TransformGroup tgScale = new TransformGroup();
      bgScene.addChild(tgScale);

      //Create a bounding sphere
      BoundingSphere bounds = new
      BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0);

      //Create the background node
      Color3f bgColor = new Color3f(ASCEd.ae.cBG.getRed() / 256.0f, 
      ASCEd.ae.cBG.getGreen() / 256.0f,
      ASCEd.ae.cBG.getBlue() / 256.0f);
      Background bgNode = new Background(bgColor);
      bgNode.setApplicationBounds(bounds);
      tgScale.addChild(bgNode);

      //Set up the ambient light
      Color3f ambientColor = new Color3f(0.1f, 0.1f, 0.1f);
      AmbientLight ambientLightNode = new AmbientLight(ambientColor);
      ambientLightNode.setInfluencingBounds(bounds);
      tgScale.addChild(ambientLightNode);

      //Set up the directional lights
      Color3f light1Color = new Color3f(1.0f, 1.0f, 0.9f);
      Vector3f light1Direction = new Vector3f(4.0f, -7.0f, -12.0f);
      DirectionalLight light1 = new
      DirectionalLight(light1Color, light1Direction);
      light1.setInfluencingBounds(bounds);
      tgScale.addChild(light1);

      Color3f light2Color = new Color3f(0.3f, 0.3f, 0.4f);
      Vector3f light2Direction = new Vector3f(-6.0f, -2.0f, -1.0f);
      DirectionalLight light2 = new
      DirectionalLight(light2Color, light2Direction);
      light2.setInfluencingBounds(bounds);
      tgScale.addChild(light2);

      //Create a TransformGroup to rotate the model along the x axis
      tgDynrx = new TransformGroup();
      // Transform writes must be allowed, because these transforms are set while the scene is
      // live.
      tgDynrx.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      tgScale.addChild(tgDynrx);
      //Create a TransformGroup to rotate the model along the y axis
      tgDynry = new TransformGroup();
      tgDynry.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      tgDynrx.addChild(tgDynry);

      //Create a TransformGroup node for model transforms
      tgDynamic = new TransformGroup();
      tgDynamic.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      tgDynry.addChild(tgDynamic);

      //Create the universe for the scene
      universe = new SimpleUniverse(this);
      universe.getViewingPlatform().setNominalViewingTransform();
      universe.addBranchGraph(bgScene);
   }

   public void applyTransform(Transform3D trans)
   {
      tgDynamic.setTransform(trans);
   }

   public void mouseClicked(MouseEvent e)
   {
   }

   public void mouseDragged(MouseEvent e)
   {
      // Only button 1 with no other modifier rotates. Any other drag, including a shifted button 1
      // drag, scales.
      if (e.getModifiers() == e.BUTTON1_MASK)
      { //Rotate the scene
         int xp = e.getX();
         int yp = e.getY();
         dragType = 0;
         Transform3D t3d = new Transform3D();
         // 80 pixels of drag give 1 radian, about 57 degrees. The preview adds the drag to the
         // stored angles without saving it; mouseReleased commits the change.
         t3d.rotY(((float) xp - pressX) / 80.0f + rotY);
         tgDynry.setTransform(t3d);
         t3d.rotX(((float) yp - pressY) / 80.0f + rotX);
         tgDynrx.setTransform(t3d);
      }
      else
      { //Scale the objects
         dragType = 1;
         Transform3D t3d = new Transform3D();
         double scaleValue = scale;
         scaleValue -= (pressX - e.getX()) / ASCEd.ae.cxy.scale;
         //Prevent the scale from being negative
         if (scaleValue < 0) scaleValue = 0.001;
         t3d.setScale(scaleValue);
         // Writing tgDynamic replaces any transform set through applyTransform.
         tgDynamic.setTransform(t3d);
      }
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }

   public void mouseMoved(MouseEvent e)
   {
   }

   public void mousePressed(MouseEvent e)
   {
      pressX = e.getX();
      pressY = e.getY();
   }

   public void mouseReleased(MouseEvent e)
   {
      int xp = e.getX();
      int yp = e.getY();
      Transform3D t3d = new Transform3D();
      // dragType comes from the last drag. A click with no drag repeats it with zero movement,
      // which leaves the view unchanged.
      if (dragType == 0)
      { //Rotate
         rotY += ((float) xp - pressX) / 80.0f;
         t3d.rotY(rotY);
         tgDynry.setTransform(t3d);
         rotX += ((float) yp - pressY) / 80.0f;
         t3d.rotX(rotX);
         tgDynrx.setTransform(t3d);
      }
      else
      { //Scale
         scale -= (pressX - e.getX()) / ASCEd.ae.cxy.scale;
         //Prevent the scale from being negative
         if (scale < 0) scale = 0.001;
         t3d.setScale(scale);
         tgDynamic.setTransform(t3d);
      }
   }

   /**
    * The scene is detached while tgDynamic's child is swapped, so the live graph needs no
    * child-write capability. removeChild(0) assumes the previous object is the only child.
    */
   public void setGroup(TransformGroup tg)
   {
      this.stopRenderer();
      bgScene.detach();
      if (tgObject != null) tgDynamic.removeChild(0);
      tgObject = tg;
      //Add the geometry to the transform node
      tgDynamic.addChild(tgObject);
      //Set the scene to the universe.
      universe.addBranchGraph(bgScene);
      this.startRenderer();
   }
}
