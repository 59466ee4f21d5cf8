/*
 * Converts bytes to standard base64 text and back: encode packs each group of up to three bytes
 * into four alphabet characters and pads a short last group with '=', while decode gathers six
 * bits per alphabet character into whole bytes.
 */
package net.valsarex;

/**
 * Standard base64 (RFC 4648 alphabet, no line breaks) for the request and reply payloads.
 * decode stops at the first '=' and also takes input without padding.
 */
public class ByteCodec {
  private static final String ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  public static byte[] encode(byte[] data) {
    // Four characters are written for each started group of three bytes, so 5 bytes give (5+2)/3*4
    // = 8 characters, with one '=' padding the last two bytes.
    byte[] out = new byte[(data.length + 2) / 3 * 4];
    int o = 0;
    for (int i = 0; i < data.length; i += 3) {
      int n = (data[i] & 0xff) << 16;
      if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
      if (i + 2 < data.length) n |= data[i + 2] & 0xff;
      out[o++] = (byte) ALPHABET.charAt(n >> 18 & 63);
      out[o++] = (byte) ALPHABET.charAt(n >> 12 & 63);
      out[o++] = (byte) (i + 1 < data.length ? ALPHABET.charAt(n >> 6 & 63) : '=');
      out[o++] = (byte) (i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
    }
    return out;
  }

  public static byte[] decode(String text) {
    byte[] buf = new byte[text.length() * 3 / 4 + 3];
    int o = 0;
    int bits = 0;
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '=') break;
      int v = ALPHABET.indexOf(c);
      if (v < 0) continue;
      bits = bits << 6 | v;
      count += 6;
      // A byte is written as soon as eight bits are held, so four characters (24 bits) give three
      // bytes. A leftover of under eight bits, as after two or three characters, is dropped.
      if (count >= 8) {
        count -= 8;
        buf[o++] = (byte) (bits >> count);
      }
    }
    byte[] out = new byte[o];
    System.arraycopy(buf, 0, out, 0, o);
    return out;
  }
}
