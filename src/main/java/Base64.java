public final class Base64 {

  private static char[] alphabet = new char[64];
  private static final char PADDING  = '=' ;
   static {
     int i=0;
     for (char c = 'A'; c <= 'Z'; c++) alphabet[i++] = c;
     for (char c = 'a'; c <= 'z'; c++) alphabet[i++] = c;
     for (char c = '0'; c <= '9'; c++) alphabet[i++] = c;
     alphabet[i++] = '+';
     alphabet[i++] = '/';
   }

  public static String encode(byte[] data ) {
   int size1 = data .length;

   int sizeOut = ((size1 * 4 + 2) / 3 );
   int sizeBlocks = ((size1 + 2) / 3);
   char[] out = new char[ sizeBlocks * 4];

   int i= 0;
   int o= 0;
   while (i < size1) {
     // read up to three bytes; missing bytes become 0
     int b0 =0xFF&data[i++];
     int b1 = i<size1?(0xFF&data[i++]):0;
     int b2 =i<size1?0xFF&data[i++]:0;

     // convert into four 6-bit values
     // -- high six bits of b0
     int s0 = b0>>>2;
     // -- remaining two bits of b0, and high four bits of b1
     int s1 = ((0x03&b0)<<4)|(b1>>>4);
     // -- remaining four bits of b1, and high two bits of b2
     int s2 = ((0x0F&b1)<<2)|(b2>>>6);
     // -- remaining six bits of b2
     int s3 = 0x3F&b2;

     // emit four output characters
     out[o++] = alphabet[s0];
     out[o++] = alphabet[s1];
     out[o]   = o<sizeOut? alphabet[s2] : PADDING;
     o++;
     out[o]   = o<sizeOut? alphabet[s3] : PADDING;
     o++;
   }
  return new String( out );
 }
}
