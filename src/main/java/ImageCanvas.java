/**************************************************************************
*Title: ImageCanvas
**************************************************************************/

//Canvas that displays a Image, stretches the image to fit the canvas
class ImageCanvas extends java.awt.Canvas
{
   java.awt.Image image;
   java.awt.Dimension size;

   /**
    * The canvas reports 64 by 64 as both its minimum and preferred size.
    */
   ImageCanvas()
   {
      size = new java.awt.Dimension(64, 64);
   }

   public java.awt.Dimension getMinimumSize()
   {
      return size;
   }

   public java.awt.Dimension getPreferredSize()
   {
      return size;
   }

   public void paint(java.awt.Graphics g)
   {
      if (g == null) return;
      java.awt.Dimension sz = getSize();
      if (image == null)
      { //Draw a black background
         g.setColor(java.awt.Color.black);
         g.fillRect(0, 0, sz.width, sz.height);
      }
      else
      { //Render the image to the canvas
         // The image is scaled to fill the whole canvas, ignoring its aspect ratio. Passing this
         // repaints the canvas as the image loads.
         g.drawImage(image, 0, 0, sz.width, sz.height, this);
      }
   }

    //Set the image to display
   public void setImage(java.awt.Image image)
   {
      this.image = image;
      repaint();
   }
}
