package app.net;

/**
 * Yields the ~-separated fields of a server reply after its leading tag ("spin6"), empty fields
 * included, and "" once they run out.
 */
public class ResponseParser {
  private final String text;
  private int pos;

  public ResponseParser(String response) {
    text = response;
    pos = text.indexOf('~');
    pos = pos < 0 ? text.length() : pos + 1;
  }

  public String next() {
    if (pos >= text.length()) return "";
    int end = text.indexOf('~', pos);
    if (end < 0) end = text.length();
    String field = text.substring(pos, end);
    pos = end + 1;
    return field;
  }
}
