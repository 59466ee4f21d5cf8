/*
 * Fetches one URL on its own thread, which the constructor starts at once, and keeps the response
 * body as bytes. A caller either blocks on awaitData or receives a string through the
 * ResponseCallback. Any failure leaves data null and reports "error!" or a
 * "spin6~directresponse-error~" text. A body is reported with the "spin6~directresponse-ok~"
 * prefix. done is set before the listener is called on every path, so awaitData can return before
 * the callback has finished.
 */
package game.org;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import net.valsarex.ResponseCallback;

public final class UrlFetcher extends Thread {

    private String url = null;
    private byte[] data = null;
    /**
     * volatile so the polling thread sees the change. Because data is written before done, data is
     * visible once the loop in awaitData ends.
     */
    private volatile boolean done = false;
    private ResponseCallback listener;

    /**
     * Without a listener, the result can only be collected through awaitData.
     */
    UrlFetcher(String url) {
        this.url = url;
        start();
    }

    public UrlFetcher(String url, ResponseCallback listener) {
        this.url = url;
        this.listener = listener;

        start();
    }

    /**
     * Polls every 100 ms and ignores interrupts. It returns null whenever the fetch failed or the
     * body was empty.
     */
    final byte[] awaitData() {
        while (!done) {
            try { Thread.sleep(100); } catch (InterruptedException e) { }
        }
        return data;
    }

    public final void run() {
        String s = null;

        int length;
        int len;
        HttpConnection c = null;

        try {
            c = (HttpConnection) Connector.open(url);
            // getResponseCode is where the request is actually sent, so connection failures
            // surface here and are reported as "error!".
            len = c.getResponseCode();
        } catch (IOException e1) {
            try { if (c != null) c.close(); } catch (IOException e) { }
            done = true;
            if (listener != null) {
                try {
                    listener.onResponse("error!");
                }
                catch (Exception e) {
                }
            }
            return;
        }

        // Any status other than 200 is reported with its code and message, for example "Connection
        // Error 404 Not Found" after the error prefix, and data stays null.
        if (HttpConnection.HTTP_OK != len) {
            s = "";
            try
            {
                if (c != null)
                {
                    s = (new StringBuffer())
                            .append("Connection Error ")
                            .append(Integer.toString(len))
                            .append(" ")
                            .append(c.getResponseMessage())
                            .toString();

                    c.close();
                }
            }
            catch (IOException e2) { }

            done = true;
            if (listener != null) {
                try {
                    listener.onResponse((new StringBuffer()).append("spin6~directresponse-error~").append(s).toString());
                }
                catch (Exception e)
                {
                }
            }
          return;
        }

        DataInputStream rStream = null;
        // HttpConnection.getLength returns -1 when the server gives no length. Only a positive
        // length takes the exact-size readFully path.
        length = (int) c.getLength();
        try
        {
              rStream = c.openDataInputStream();
        } catch (IOException e4)
        {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e5)
            {
            }
            done = true;
            if (listener != null) {
                try {
                    listener.onResponse("error!");
                }
                catch (Exception e)
                {
                }
            }
          return;
        }
        if (length > 0)
        {
            data = new byte[length];
            try {
                rStream.readFully(data);
            } catch (IOException e2)
            {
                // A failed read discards the partly filled buffer, so callers never see a
                // truncated body.
                data = null;
                try
                {
                    rStream.close();
                    c.close();
                } catch (IOException e3)
                {
                }
                done = true;
                if (listener != null) {
                    try {
                        listener.onResponse("error!");
                    }
                  catch (Exception e)
                  {
                  }
                }
              return;
            }
        } else
        {
          // no content length given: read until end of stream
          StringBuffer strBuff = new StringBuffer();
          try {
            int ch;
            while ((ch = rStream.read()) != -1)
            {
              // Each byte becomes one char here, and getBytes below turns each char back into its
              // byte: ISO-8859-1 maps 0 to 255 one to one.
              strBuff.append((char) ch);
            }
            // An empty body leaves data null, which awaitData returns and the listener receives as
            // "error!".
            if (strBuff.length() > 0)
                data = strBuff.toString().getBytes("ISO-8859-1");
          } catch (IOException ignore) { }
        }
        try {
            rStream.close();
            c.close();
        } catch (IOException e7)
        {
        }
      done = true;
      if (listener != null) {
          try {
          // A successful body is reported with the "spin6~directresponse-ok~" prefix.
          // No body, or one whose reading failed, leaves data null and reports "error!".
          listener.onResponse(data == null ? "error!" : (new StringBuffer()).append("spin6~directresponse-ok~").append(new String(data)).toString());
        }
        catch (Exception e)
        {
      }
    }
  }
}
