/**************************************************************************
*Title: ImageData
**************************************************************************/

class ImageData
{
   int[] ia;
   int iw, ih;
   /**
    * Starts false on every new instance unless a caller assigns it.
    */
   boolean trans = false;
}
