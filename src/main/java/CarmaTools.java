/*
 * Converts images between TIFF, TGA and a 16-bit PIX layout. loadTIFF walks a TIFF's directory
 * chain and decodes uncompressed, PackBits or LZW pixel data into packed ARGB ints.
 * createMenuImage feeds that result to savePIX16, which writes 4-bit-per-channel menu tiles.
 * pixExtract splits the PIXIES.P16 and PIXIES.P08 archives into single PIX files and writes 24-bit
 * TGA previews of the 16-bit entries.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CarmaTools
{
	/**
	 * Returns quietly if loading fails; images that are neither 64x64 nor 192x128 produce no
	 * output.
	 */
	public static void createMenuImage(String tifName)
	{
		ImageData id=loadTIFF(tifName);
		if (id==null) return;
		// Alpha is dropped here, keeping RGB triples only.
		byte[] ia=new byte[id.iw*id.ih*3];
		System.out.println("  IMAGE:"+tifName+" "+id.iw+"x"+id.ih);
		for (int i=0;i<id.iw*id.ih;i++)
		{
			ia[i*3]=(byte)((id.ia[i]>>16)&0xff);
			ia[i*3+1]=(byte)((id.ia[i]>>8)&0xff);
			ia[i*3+2]=(byte)(id.ia[i]&0xff);
		}
		int dot=tifName.lastIndexOf(".");
		// The extension is cut only when the last dot follows the last separator, so a dot in a
		// directory name is kept.
		String baseName=(dot>tifName.lastIndexOf(File.separator))?tifName.substring(0,dot):tifName;
		if ((id.iw==64)&&(id.ih==64))
		{
			savePIX16(ia,64,64,true,false,baseName+".PIX");
		}
		else
		{
			// Cuts the image into six 64x64 tiles, three across and two down, suffixed a to f row
			// by row; since 12288=64*192, j*12288 moves 64 rows down, so tile f (j=1,i=2) starts
			// at row 64, column 128.
			if ((id.iw==192)&&(id.ih==128))
			{
				char ca='a';
				for (int j=0;j<2;j++)
				 for (int i=0;i<3;i++)
				 {
				 	byte[] ba=new byte[12288];
				 	for (int k=0;k<64;k++)
				 	 for (int l=0;l<64;l++)
				 	 {
				 	 	ba[(l+k*64)*3]=ia[((j*12288+i*64+l)+(k*192))*3];
				 	 	ba[(l+k*64)*3+1]=ia[((j*12288+i*64+l)+(k*192))*3+1];
				 	 	ba[(l+k*64)*3+2]=ia[((j*12288+i*64+l)+(k*192))*3+2];						
				 	 }
				 	 savePIX16(ba,64,64,true,false,baseName+ca+".PIX");
				 	 ca++;
				 } 
			}
		}
	}
	
	
	/**
	 * A header byte n from 0 to 127 copies the next n+1 bytes; 129 to 255 repeats the next byte
	 * 257-n times (254 gives 3 copies); 128 is skipped. Stops once size bytes are produced.
	 */
	public static byte[] decodePackBits(byte[] ba,int size)
	{
		int pos=0;
		int rpos=0;
		byte[] ba2=new byte[size];
		while (pos<size)
		{
			int ir=ba[rpos++];
			if (ir<0) ir+=256;
			if (ir<=0x7f)
			{
				for (int j=0;j<ir+1;j++)
				{
					ba2[pos++]=ba[rpos++];
				}
			}
			else
				if (ir>0x80)
				{
					ir*=-1;
					ir+=256;
					byte bv=ba[rpos++];
					for (int j=0;j<ir+1;j++)
					{
						ba2[pos++]=bv;
					}
				}
		}
		return ba2;
	}
	
	
	/**
	 * Reads an unsigned integer as wide as b; dos means little-endian, so {0x01,0x02} gives 513
	 * with dos and 258 without.
	 */
	static long getInt(byte[] b,boolean dos)
	{
		long rv=0;
		if (dos)
		{
			for (int i=b.length-1;i>=0;i--)
			{
				rv=rv<<8;
				int ib=b[i];
				if (ib<0) ib+=256;
				rv+=ib;
			}
			return rv;
		}
		for (int i=0;i<b.length;i++)
		{
			rv=rv<<8;
			int ib=b[i];
			if (ib<0) ib+=256;
			rv+=ib;
		}
		return rv;		
	}
	
	
	public static ImageData loadTIFF(String filename)
	{
		boolean dos=false;
		byte[] bas=new byte[2];
		byte[] bal=new byte[4];
		int compression=1;
		int rowsPer=0;
		int predictor=1;
		String err="Image is not in RGB format";
		try (RandomAccessFile ra=new RandomAccessFile(filename,"r"))
		{
			ra.read(bal);
			// An "II" header means little-endian; anything else is read as big-endian, and the
			// magic number is not checked.
			if (bal[0]=='I') dos=true;
			else dos=false;
			ra.read(bal);
			// Follows the directory chain from this offset until a next-directory offset of 0.
			long ifd=getInt(bal,dos);
			while (ifd!=0)
			{
				int iw=-1;
				int ih=-1;
				long dofs=-1;
				long dlen=-1;
				boolean rgb=false;
				int bpp=-1;
				ra.seek(ifd);
				ra.read(bas);
				int nume=(int)getInt(bas,dos);
				// Each entry is 12 bytes: tag, type, count and value-or-offset.
				for (int i=0;i<nume;i++)
				{
					ra.read(bas);
					long tag=getInt(bas,dos);
					ra.read(bas);
					long type=getInt(bas,dos);
					ra.read(bal);
					long count=getInt(bal,dos);
					ra.read(bal);
					long ofs=getInt(bal,dos);
					// A single SHORT value fills the first two bytes of the field, which are the
					// high half of the four in a big-endian ("MM") file.
					if ((!dos)&&(type==3)&&(count==1)) ofs>>=16;
					if (tag==0x100) iw=(int)ofs;
					else
					if (tag==0x101) ih=(int)ofs;
					else
					if (tag==0x102) ;// bits per sample is ignored
					else
					if (tag==0x103)
					{
						if (ofs!=1)
						{
							if (ofs==5) compression=3;//lzw
							else
							if (ofs==0x8005) compression=2;//packbits
							else
							{
								err="Compression format:"+ofs+" is not supported";
								// Leaves this directory's entry loop and moves to the next
								// directory; the message is printed only if no later directory
								// yields an image.
								break;
							}
						}
					}
					else
					if (tag==0x111) dofs=ofs;
					else
					if (tag==0x115)
					{
						// Only samples-per-pixel marks the image as usable, and bpp counts bytes
						// because bits per sample is ignored.
						rgb=true;
						bpp=(int)ofs;
					}
					else
					if (tag==0x117) dlen=ofs;
					else
					if (tag==0x116) rowsPer=(int)ofs;
					else
					if (tag==0x13d) predictor=(int)ofs;
					// Decoding starts at the last entry, once every tag, the predictor too, has
					// been read.
					if ((rgb)&&(i==nume-1))
					{
						// If any required tag is absent, nothing is decoded and the next directory
						// is tried.
						if ((iw>0)&&(ih>0)&&(dofs>0)&&(dlen>0)&&(bpp>0)&&(rowsPer>0))
						{
							byte[] ba=null;
							// With several strips, dofs and dlen point to tables of 4-byte strip
							// offsets and lengths; with one strip they hold the offset and length
							// themselves.
							if ((rowsPer!=ih))
							{
								ba=new byte[iw*ih*bpp];
								int oidx=0;
								int rdx=0;
								for (int j=0;j<ih;j+=rowsPer)
								{
									// Shortens the final strip, e.g. ih=100 with 16 rows per strip
									// leaves 4 rows at j=96.
									if (j+rowsPer>ih) rowsPer=(ih-j);
									ra.seek(dofs+rdx*4);
									ra.read(bal);
									long daofs=getInt(bal,dos);
									ra.seek(dlen+rdx*4);
									ra.read(bal);
									long dalen=getInt(bal,dos);
									byte[] bDat=new byte[(int)dalen];
									ra.seek(daofs);
									ra.read(bDat);
									if (compression==2) bDat=decodePackBits(bDat,iw*bpp*rowsPer);
									else
									if (compression==3)
									{
										LZWDecoder decoder=new LZWDecoder();
										decoder.setData(bDat);
										bDat=decoder.decode(iw*bpp*rowsPer);
										// The predictor is undone per strip, and only after LZW.
										if (predictor==2) undiffImage(bDat,iw,bpp);
									}
									for (int k=0;k<iw*bpp*rowsPer;k++)
										ba[oidx++]=bDat[k];
									rdx++;
								}														
							}
							else
							{
								ra.seek(dofs);
								ba=new byte[(int)dlen];
								ra.read(ba);					
								if (compression==2) ba=decodePackBits(ba,iw*ih*bpp);
								else
								if (compression==3)
								{
									LZWDecoder decoder=new LZWDecoder();
									decoder.setData(ba);
									ba=decoder.decode(iw*ih*bpp);
									if (predictor==2) undiffImage(ba,iw,bpp);
								}
								
							}
							int[] ia=new int[iw*ih];
							int iidx=0;
							ImageData id=new ImageData();
							for (int j=0;j<iw*ih;j++)
							{
								// Three bytes give an opaque pixel; a fourth is alpha, and any
								// value other than 255 sets trans; bytes beyond four are skipped.
								int rv=ba[iidx++];
								if (rv<0) rv+=256;
								int gv=ba[iidx++];
								if (gv<0) gv+=256;
								int bv=ba[iidx++];
								if (bv<0) bv+=256;						
								if (bpp==4)
								{
									int av=ba[iidx++];
									if (av<0) av+=256;
									if (av!=0xff) id.trans=true;
									ia[j]=(av<<24)|(rv<<16)|(gv<<8)|bv;
								}
								else
								{
									ia[j]=(0xff<<24)|(rv<<16)|(gv<<8)|bv;
									if (bpp>3)
										iidx+=(bpp-3);
								}
							}
							id.ia=ia;
							id.iw=iw;
							id.ih=ih;
							return id;
						}
					}
					// Re-seeks because decoding moved the file pointer away from the entry table.
					ra.seek(ifd+2+(i+1)*12);
				}
				ra.seek(ifd+2+(nume)*12);
				ra.read(bal);
				ifd=getInt(bal,dos);
			}
		}
		catch(Exception ex)
		{
			// A missing file gets its own message; other failures print a stack trace and keep the
			// last reason.
			if (ex instanceof FileNotFoundException)
			{
				err="File does not exist";
			}
			else
				ex.printStackTrace();
		}
		System.out.println("Failed to load the image: "+filename+"\nreason: "+err);
		return null;	
	}
	
	
	public static void pixExtract(String dir)
	{
		try
		{
			// dir is joined to names directly, so it must end with a separator.
			File f=new File(dir+"PIX8");
			f.mkdir();
			f=new File(dir+"PIX16");
			f.mkdir();
			f=new File(dir+"tiffrgb");
			f.mkdir();
			
			// Entries start at 0x10: a 0x15-byte header (width low byte at 0xc, height at 0xe), a
			// NUL-terminated name, 16 more bytes, 2 bytes per pixel, then 8 trailing bytes.
			long pos=0x10;
			RandomAccessFile ra=new RandomAccessFile(dir+"PIXIES.P16","r");
			System.out.println("Creating P16");
			while (pos<ra.length())
			{
				ra.seek(pos);
				byte[] ba=new byte[0x15];
				ra.read(ba);
				int xs=ba[0xc]&0xff;
				int ys=ba[0xe]&0xff;
				String name=new String("");
				int bn=ra.read();
				while (bn!=0)
				{
					name+=(char)bn;
					bn=ra.read();
				}
				checkEntryName(name);
				byte[] ba2=new byte[(xs*ys*2)+17];
				System.out.println("  "+name+" ("+xs+","+ys+")");
				// Puts back the terminating zero the name loop consumed; the written PIX keeps
				// this zero but not the name.
				ba2[0]=0;
				ra.read(ba2,1,ba2.length-1);
				byte[] ba3=new byte[8];
				ra.read(ba3);		
				FileOutputStream fos=new FileOutputStream(dir+"PIX16"+File.separator+name+".PIX");
				fos.write(ba);
				fos.write(ba2);
				fos.write(ba3);
				fos.close();
				// Standard 18-byte TGA header: type 2 uncompressed truecolor, 16-bit little-endian
				// width and height with only the low byte set, 24 bits per pixel, descriptor 32
				// for a top-left origin.
				fos=new FileOutputStream(dir+"tiffrgb"+File.separator+name+".TGA");
				fos.write(0);
				fos.write(0);
				fos.write(2);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(xs);
				fos.write(0);
				fos.write(ys);
				fos.write(0);
				fos.write(24);
				fos.write(32);
				for (int i=0;i<(ba2.length-17)/2;i++)
				{
					int cv1=ba2[i*2+17];
					if (cv1<0) cv1+=256;
					int cv2=ba2[i*2+18];
					if (cv2<0) cv2+=256;
					// Archives under a CI directory use 4-bit channels, others 5-bit; TGA wants
					// bytes in blue, green, red order.
					if (dir.endsWith("CI"+File.separator))
					{// xxxx rrrr gggg bbbb
						int r,g,b;
						b=cv2&0xf;
						r=cv1&0xf;
						g=cv2>>4;
						fos.write(b<<4);
						fos.write(g<<4);
						fos.write(r<<4);
					}
					else
					{//RRRR Rggg ggxb bbbb
					 int r,g,b;
					 r=cv1>>3;
					 // Green takes cv1's low 3 bits and cv2's top 2, so cv1=0x07, cv2=0xC0 gives
					 // g=31.
					 g=((cv1&7)<<2)+((cv2&0xc0)>>6);
					 b=cv2&0x1f;
					 fos.write(b<<3);
					 fos.write(g<<3);
					 fos.write(r<<3);					
					}
				}
				fos.close();
				// Each name character was read as one byte, so name.length() equals the bytes
				// consumed.
				pos+=0x15+name.length()+17+(xs*ys*2)+8;
			}
			ra.close();
			System.out.println("Creating P8"); 
			pos=0x10;
			ra=new RandomAccessFile(dir+"PIXIES.P08","r");
			while (pos<ra.length())
			{
				ra.seek(pos);
				byte[] ba=new byte[0x15];
				ra.read(ba);
				int xs=ba[0xc]&0xff;
				int ys=ba[0xe]&0xff;
				String name=new String("");
				int bn=ra.read();
				while (bn!=0)
				{
					name+=(char)bn;
					bn=ra.read();
				}
				checkEntryName(name);
				// The 8-bit archive has one byte per pixel and gets no TGA preview.
				byte[] ba2=new byte[xs*ys+17];
				System.out.println("  "+name+" ("+xs+","+ys+")");
				ba2[0]=0;
				ra.read(ba2,1,ba2.length-1);
				byte[] ba3=new byte[8];
				ra.read(ba3);
			
				FileOutputStream fos=new FileOutputStream(dir+"PIX8"+File.separator+name+".PIX");
				fos.write(ba);
				fos.write(ba2);
				fos.write(ba3);
				fos.close();
				
				pos+=0x15+name.length()+17+(xs*ys)+8;
			}
			ra.close();		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Width and height are stored as single bytes. Menu pixels pack 4-bit channels as 0xF0+r, then
	 * g<<4|b, so (255,128,0) becomes 0xFF,0x80; other pixels use the same 5-bit layout pixExtract
	 * reads, preceded by a 16-byte prefix.
	 */
	public static void savePIX16(byte[] bi, int xs, int ys, boolean menu, boolean trans,String outName)
	{
		try
		{
			FileOutputStream fos=new FileOutputStream(outName);
			byte[] ba=new byte[0x26];
			for (int i=0;i<0x26;i++) ba[i]=0;
			if (!menu)
			{
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(0x12);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(8);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(2);
				fos.write(0);
				fos.write(0);
				fos.write(0);
				fos.write(2);
				
				ba[0x3]=0x3d;
				ba[0x7]=0xe;
				ba[0xa]=0x40;
				ba[0xc]=(byte)xs;
				ba[0xe]=(byte)ys;
				ba[0x19]=0x21;
				ba[0x1c]=8;
				ba[0x1d]=8;
				ba[0x20]=4;
				ba[0x25]=2;
			}
			else
			{
				ba[0x3]=0x3d;
				ba[0x7]=0x15;
				ba[0xa]=(byte)0x80;
				ba[0xc]=(byte)xs;
				ba[0xe]=(byte)ys;
				ba[0x19]=0x21;
				ba[0x1c]=32;
				ba[0x20]=16;
				ba[0x25]=2;
			}
			if (trans) ba[8]=0x12;
			else
				ba[8]=5;
			fos.write(ba);
			System.out.println("Creating:"+outName+" "+xs+" by "+ys);
			for (int i=0;i<xs*ys;i++)
			{
				int r,g,b;
				int b1,b2;
				r=bi[i*3]&0xff;
				g=bi[i*3+1]&0xff;
				b=bi[i*3+2]&0xff;
				if (menu)
				{
					r>>=4; 
					g>>=4;
					b>>=4;
					b1=r+0xf0;
					b2=b+(g<<4);
				}
				else
				{
					r>>=3; 
					g>>=3;
					b>>=3;
					b1=(r<<3)+(g>>2);
					b2=b+((g&3)<<6);				
				}
				fos.write(b1);
				fos.write(b2);
			}
			// Eight trailing zeros, matching the 8 bytes pixExtract copies after each entry.
			for (int i=0;i<8;i++) fos.write(0);			
			fos.close();			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	
	
	/**
	 * Rejects separators so extracted names cannot leave the output directories.
	 */
	private static void checkEntryName(String name) throws IOException
	{
		if ((name.indexOf('/')>=0)||(name.indexOf('\\')>=0)||(name.indexOf(File.separatorChar)>=0))
			throw new IOException("Invalid entry name: "+name);
	}
	
	
	/**
	 * Undoes horizontal differencing per row: each byte adds the one bpp earlier, wrapping mod
	 * 256, so 10,20,30,5,5,5 with bpp 3 becomes 10,20,30,15,25,35; a partial final row is left
	 * unchanged.
	 */
	public static void undiffImage(byte[] ba, int iw, int bpp)
	{
		int ih=ba.length/bpp/iw;
		for (int j=0;j<ih;j++)
			for (int i=bpp;i<iw*bpp;i++)
				ba[j*bpp*iw+i]+=ba[j*bpp*iw+i-bpp];						
	}
}
