/*
 * Decodes a stream of LZW codes, packed most-significant-bit first into a byte array, into a
 * buffer whose size the caller gives. Callers must call setData before decode, because setData
 * resets the bit and output offsets and builds the first table. decode pulls codes one at a time
 * from getNextCode and maps each to a byte string through getStringFromTable. It appends each
 * string with writeString and grows the table with addStringToTable, which also widens the code as
 * the table fills.
 */
import java.util.Vector;

public class LZWDecoder
{

  /**
   * Codes 0 to 255 stand for single bytes and these two codes are reserved, so learned table
   * entries start at code 258.
   */
  public static int CLEAR_CODE = 256;
  public static int EOI_CODE = 257;

  Vector vTable;
  byte data[];
  byte decode[];
  /**
   * Read position in data, counted in bits rather than bytes.
   */
  long bitOfs;
  /**
   * Current code width in bits; initTable sets it back to 9.
   */
  int bitCount;
  int bitMask;
  int decodeOfs;

  LZWDecoder()
  {
  }

  void addStringToTable(byte b[])
  {

    if (b.length == 0)
      return;

    vTable.addElement(b);

    // After an add, the next code to be assigned is size + 258, so the width grows one code early.
    // At 9 bits this fires when the table holds 253 entries (last code 510), and code 511 is then
    // read with 10 bits.
    if ((1 << bitCount) == (vTable.size() + 259)) {
      bitCount++;
      bitMask = (1 << bitCount) - 1;
    }

  }

  public byte[] decode(int decodeSize)
  {

    int code;
    int oldCode = -1;
    byte outString[];

    decode = new byte[decodeSize];

    // getNextCode also returns EOI_CODE when it reads past the end of data, so a truncated stream
    // ends here too.
    while ((code = getNextCode()) != EOI_CODE) {

      if (code == CLEAR_CODE) {
        initTable();
        code = getNextCode();
        if (code == EOI_CODE)
          break;
        writeString(getStringFromTable(code));
        oldCode = code;
      } else {

        if (isInTable(code)) {
          writeString(getStringFromTable(code));
          addStringToTable(joinStrings(getStringFromTable(oldCode), firstChar(getStringFromTable(code))));
          oldCode = code;
        } else {
          outString = joinStrings(getStringFromTable(oldCode), firstChar(getStringFromTable(oldCode)));
          writeString(outString);
          addStringToTable(outString);
          oldCode = code;
        }

      }

      // The output buffer is full, so no further codes are read.
      if (decode.length == decodeOfs)
        break;

    }

    return decode;
  }

  byte[] firstChar(byte bb[])
  {
    if (bb.length == 0)
      return new byte[0];
    byte b[] = new byte[1];
    b[0] = bb[0];
    return b;
  }

  int getNextCode()
  {

    int bofs = (int) (bitOfs >> 3);
    int brem = (int) (bitOfs & 7);
    int code = 0;

    try {

      // A 9-bit code starting at bit 0 to 7 of a byte fits in two bytes, and wider codes use a
      // three-byte window. For example, bitOfs 9 gives bofs 1 and brem 1, and shifting the 16-bit
      // value right by 16 - 10 = 6 puts bits 1 to 9 at the bottom for the mask.
      if (bitCount == 9) {


        int l = data[bofs];
        int h = data[bofs + 1];

        // Java bytes are signed, so this maps them back to 0 to 255 before shifting.
        if (l < 0)
          l += 256;
        if (h < 0)
          h += 256;

        code = (l << 8) | h;

        brem += bitCount;
        code >>= (16 - brem);

        code &= bitMask;

      } else {


        int l = data[bofs];
        int m = data[bofs + 1];
        int h = data[bofs + 2];

        if (l < 0)
          l += 256;
        if (m < 0)
          m += 256;
        if (h < 0)
          h += 256;

        code = (l << 16) | (m << 8) | h;

        brem += bitCount;
        code >>= (24 - brem);

        code &= bitMask;

      }

      bitOfs += bitCount;

    }
    catch (Exception ex) {

      System.out.println("ERROR:" + ex);
      System.out.println(" Table Size: " + (vTable.size() + 259));
      System.out.println(" Input: " + (bitOfs >> 3) + " of " + data.length);
      System.out.println(" Output: " + decodeOfs + " of " + decode.length);
      ex.printStackTrace();

      // Any read error ends decoding instead of propagating.
      code = EOI_CODE;

    }

    return code;
  }

  byte[] getStringFromTable(int code)
  {

    int i;
    byte b[];

    if (code < 0)
      return new byte[0];

    if (code == CLEAR_CODE)
      return new byte[0];
    if (code == EOI_CODE)
      return new byte[0];

    if (code <= 255) {
      b = new byte[1];
      b[0] = (byte) code;
      return b;
    }

    i = code - 258;

    if (i >= vTable.size())
      return new byte[0];

    return (byte[]) vTable.elementAt(i);

  }

  void initTable()
  {

    vTable = new Vector(500);
    bitCount = 9;
    bitMask = 0x1FF;

  }

  boolean isInTable(int code)
  {

    if (code < 256)
      return true;
    if ((code - 258) < vTable.size())
      return true;

    return false;
  }

  byte[] joinStrings(byte b1[], byte b2[])
  {

    byte b[] = new byte[b1.length + b2.length];
    int i;

    for (i = 0; i < b1.length; i++)
      b[i] = b1[i];
    for (i = 0; i < b2.length; i++)
      b[i + b1.length] = b2[i];

    return b;

  }

  public void setData(byte b[])
  {
    data = b;
    bitOfs = 0;
    decodeOfs = 0;
    initTable();
  }

  void writeString(byte b[])
  {
    // Bytes past the end of decode are dropped, because the out-of-bounds exception is swallowed.
    try {
      for (int i = 0; i < b.length; i++)
        decode[decodeOfs++] = b[i];
    }
    catch (Exception e) {
    }
  }

}
