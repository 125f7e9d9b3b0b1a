/*
 * Reads and writes big-endian integers and strings at given offsets inside byte arrays, and
 * compresses or decompresses strings with java.util.zip. Text is converted with the charset named
 * by strings[0], except in writeString. The static block fills strings before any method can run.
 * Most methods swallow failures and return "" or null rather than throwing, so callers must check
 * the result.
 */
package com.welvotro.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class ByteEncoder {
  private static final String[] strings;

  //read
  public static int readInt(byte[] data, int offset, int length) {
    // Copies length bytes from offset, so a bad slice throws here; a length of 0 later fails on
    // bytes[-1].
    byte[] bytes = zeroBytes(length);
    System.arraycopy(data, offset, bytes, 0, bytes.length);
    long value = 0;
    for (int i = 0; i < bytes.length - 1; i++) {
      // Big-endian: {0x01, 0x02} gives 0x01 << 8 plus 0x02, which is 258. Longer slices keep only
      // the low 32 bits after the int cast.
      value += ((long) (bytes[i] & 0xff)) << (8 * (bytes.length - 1 - i));
    }
    value += bytes[bytes.length - 1] & 0xff;
    return (int) value;
  }

  public static String readString(byte[] data, int offset, int length) {
    String s = "";
    try {
      byte[] bytes = zeroBytes(length);
      System.arraycopy(data, offset, bytes, 0, bytes.length);
      // Any failure, such as a bad slice or an unknown charset name, leaves the result as "".
      s = new String(bytes, strings[0]);
    } catch (Exception ex) {
    }
    return s;
  }

  //write
  public static byte[] writeInt(byte[] data, int value, int offset) {
    try {
      byte[] bytes = intToBytes(value);
      // Writes exactly four bytes into the caller's array in place; if offset + 4 overruns it, the
      // array is left untouched and null is returned.
      System.arraycopy(bytes, 0, data, offset, 4);
    } catch (Exception e) {
      data = null;
    }
    return data;
  }

  public static byte[] writeString(byte[] data, String s, int offset) {
    try {
      // Encodes with the platform default charset rather than strings[0]; a null s or an overrun
      // also returns null.
      byte[] bytes = s.getBytes();
      System.arraycopy(bytes, 0, data, offset, bytes.length);
    } catch (Exception ex) {
      data = null;
    }
    return data;
  }

  public static byte[] deflate(String s) {
    byte[] compressedBytes = null;
    // A null or empty input returns null without compressing.
    if (s != null && !s.equals("")) {
      ByteArrayOutputStream out = null;
      try {
        byte[] inputBytes = s.getBytes(strings[0]);
        Deflater compresseur = new Deflater();
        compresseur.setLevel(Deflater.BEST_COMPRESSION);
        compresseur.setInput(inputBytes);
        compresseur.finish();
        out = new ByteArrayOutputStream(inputBytes.length);
        byte[] buf = new byte[1024];
        // Drains the deflater in 1024-byte chunks until all of the finished input has been
        // emitted.
        while (!compresseur.finished()) {
          int count = compresseur.deflate(buf);
          out.write(buf, 0, count);
        }
        compresseur.end();
        compressedBytes = out.toByteArray();
        if (compressedBytes.length > 1000) {
          s = (new StringBuilder(strings[1])).append(inputBytes.length).append(strings[3]).append(compressedBytes.length).toString();
        }
      } catch (Exception ex) {
        // Any exception discards partial output, so callers see null.
        compressedBytes = null;
        s = (new StringBuilder(strings[2])).append(s).toString();
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
          }
        }
      }
    }
    return compressedBytes;
  }

  private static String inflate(byte[] compressedBytes) {
    String s = "";
    if (compressedBytes != null && compressedBytes.length != 0) {
      Inflater decompresseur = new Inflater();
      decompresseur.reset();
      decompresseur.setInput(compressedBytes);


      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
        byte[] buf = new byte[1024];
        while (!decompresseur.finished()) {
          int i = decompresseur.inflate(buf);
          // a truncated slice leaves the inflater waiting for input it never gets
          if (i == 0 && decompresseur.needsInput() && !decompresseur.finished()) {
            throw new DataFormatException();
          }
          out.write(buf, 0, i);
        }
        s = new String(out.toByteArray(), strings[0]);
      } catch (Exception e) {
        s = "";
      } finally {
        // Releases the inflater's native resources on every path.
        decompresseur.end();
        try {
          out.close();
        } catch (IOException ioe) {
          s = "";
        }
      }
    }
    return s;
  }

  public static String inflateSlice(byte[] data, int offset, int length) {
    byte[] bytes = zeroBytes(length);
    // Unlike inflate, a bad offset or length is not caught and throws out of this method.
    System.arraycopy(data, offset, bytes, 0, bytes.length);
    return inflate(bytes);
  }

  private static byte[] zeroBytes(int length) {
    byte[] bytes = new byte[length];
    // Returns a fresh zeroed array; a negative length throws NegativeArraySizeException.
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) 0;
    return bytes;
  }

  private static byte[] intToBytes(final int value) {
    byte[] result = new byte[4];
    for (int i = 0; i < 4; i++) {
      // Big-endian: 258 gives {0, 0, 1, 2}.
      result[i] = (byte) ((value >>> (8 * (result.length - 1 - i))) & 0xFF);
    }
    return result;
  }

  public static byte[] shortToBytes(int value, int b) {
    byte[] bytes = intToBytes(value);
    byte[] res = new byte[2];
    // Keeps the last two of the four bytes: 258 gives {1, 2} and 65541 gives {0, 5}.
    int srcPos = bytes.length - res.length;
    int destPos = 0;
    int count = res.length;
    if (2 > bytes.length) {
      srcPos = 0;
      destPos = 2 - bytes.length;
      count = bytes.length;
    }
    System.arraycopy(bytes, srcPos, res, destPos, count);
    return res;
  }

  // the low len bytes of n, big-endian (len at most 4)
  public static byte[] toBytes(int n, int len) {
    // toBytes(258, 3) gives {0, 1, 2}.
    byte[] res = new byte[len];
    for (int i = 0; i < len; i++) {
      res[i] = (byte) (n >>> (8 * (len - 1 - i)));
    }
    return res;
  }


  // decodes the string table
  static {
    // Each entry is XORed with a five-character key that repeats along it, then interned; index j
    // of the result becomes strings[j].
    String[] encoded = {"", "", "", ""};
    String as[] = new String[4];
    for (int j = 0; j < encoded.length; j++) {
      char ac[] = encoded[j].toCharArray();
      int l = 0;
      while (l < ac.length) {
        char c2;
        switch (l % 5) {
          case 0:
            c2 = 'A';
            break;

          case 1:
            c2 = '\'';
            break;

          case 2:
            c2 = ' ';
            break;

          case 3:
            c2 = 'L';
            break;

          default:
            c2 = 'Q';
            break;
        }
        ac[l] = (char) (ac[l] ^ c2);
        l++;
      }
      as[j] = (new String(ac)).intern();
    }
    strings = as;
  }
}
