package com.welvotro.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class ByteEncoder {
  private static final String[] strings;

  //read
  public static int readInt(byte[] tx, int a, int b) {
    byte[] ty = zeroBytes(b);
    System.arraycopy(tx, a, ty, 0, ty.length);
    long l = 0;
    for (int i = 0; i < ty.length - 1; i++) {
      l += ((long) (ty[i] & 0xff)) << (8 * (ty.length - 1 - i));
    }
    l += ty[ty.length - 1] & 0xff;
    return (int) l;
  }

  public static String readString(byte[] tx, int x, int y) {
    String s = "";
    try {
      byte[] tx2 = zeroBytes(y);
      System.arraycopy(tx, x, tx2, 0, tx2.length);
      s = new String(tx2, strings[0]);
    } catch (Exception ex) {
    }
    return s;
  }

  //write
  public static byte[] writeInt(byte[] tx, int n, int x) {
    try {
      byte[] ty = intToBytes(n);
      System.arraycopy(ty, 0, tx, x, 4);
    } catch (Exception e) {
      tx = null;
    }
    return tx;
  }

  public static byte[] writeString(byte[] tx, String s, int x) {
    try {
      byte[] ty = s.getBytes();
      System.arraycopy(ty, 0, tx, x, ty.length);
    } catch (Exception ex) {
      tx = null;
    }
    return tx;
  }

  public static byte[] deflate(String s) {
    byte[] compressedBytes = null;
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


      ByteArrayOutputStream o = new ByteArrayOutputStream();
      try {
        byte[] buf = new byte[1024];
        while (!decompresseur.finished()) {
          int i = decompresseur.inflate(buf);
          // a truncated slice leaves the inflater waiting for input it never gets
          if (i == 0 && decompresseur.needsInput() && !decompresseur.finished()) {
            throw new DataFormatException();
          }
          o.write(buf, 0, i);
        }
        s = new String(o.toByteArray(), strings[0]);
      } catch (Exception e) {
        s = "";
      } finally {
        decompresseur.end();
        try {
          o.close();
        } catch (IOException ioe) {
          s = "";
        }
      }
    }
    return s;
  }

  public static String inflateSlice(byte[] tx, int a, int b) {
    byte[] ty = zeroBytes(b);
    System.arraycopy(tx, a, ty, 0, ty.length);
    return inflate(ty);
  }

  private static byte[] zeroBytes(int a) {
    byte[] b = new byte[a];
    for (int i = 0; i < b.length; i++) b[i] = (byte) 0;
    return b;
  }

  private static byte[] intToBytes(final int i) {
    byte[] result = new byte[4];
    for (int ii = 0; ii < 4; ii++) {
      result[ii] = (byte) ((i >>> (8 * (result.length - 1 - ii))) & 0xFF);
    }
    return result;
  }

  public static byte[] shortToBytes(int n, int b) {
    byte[] lim = intToBytes(n);
    byte[] res = new byte[2];
    int s1 = lim.length - res.length;
    int s2 = 0;
    int s3 = res.length;
    if (2 > lim.length) {
      s1 = 0;
      s2 = 2 - lim.length;
      s3 = lim.length;
    }
    System.arraycopy(lim, s1, res, s2, s3);
    return res;
  }

  // the low len bytes of n, big-endian (len at most 4)
  public static byte[] toBytes(int n, int len) {
    byte[] res = new byte[len];
    for (int i = 0; i < len; i++) {
      res[i] = (byte) (n >>> (8 * (len - 1 - i)));
    }
    return res;
  }


  // decodes the string table
  static {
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
