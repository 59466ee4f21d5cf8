package net.valsarex;

import java.io.UnsupportedEncodingException;

/** Turns reply and record bytes into text as UTF-8. */
public class StringDecoder {
  public static String decode(byte[] data) throws UnsupportedEncodingException {
    return new String(data, "UTF-8");
  }
}
