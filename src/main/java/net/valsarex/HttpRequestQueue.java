/*
 * Runs HTTP GET requests one at a time on a single worker thread and hands each result to the
 * callback queued with it. enqueue() appends a URL/callback pair under the object's lock and wakes
 * the worker. run() takes pairs in FIFO order and either asks the callback for an offline response
 * or builds a request whose query is bit-inverted and encoded into a parameter. It then reads the
 * body, pulls out the session id, decodes the payload and reports success or an error. Cookie,
 * session header, session id, timeout count and the decode buffer are static, so every instance
 * shares them. stop() ends the loop.
 */
package net.valsarex;

import app.text.MainCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpRequestQueue implements Runnable
{

    /**
     * Each construction replaces the static instance and decode buffer and starts a new worker
     * thread.
     */
    public HttpRequestQueue()
    {
        stopped = false;
        requestUrls = new Vector();
        callbacks = new Vector();
        instance = this;
        responseBuffer = new StringBuffer();
        (new Thread(this)).start();
    }

    public final synchronized void enqueue(String url, ResponseCallback resposecallback)
    {
        // The two vectors are parallel, and adding to both under the same lock keeps each URL at
        // the same index as its callback.
        requestUrls.addElement(url);
        callbacks.addElement(resposecallback);
        notify();
    }

    public final void run()
    {
        while(!stopped)
        {
            String url;
            ResponseCallback resposecallback;
            synchronized(this)
            {
                // Waiting in a loop survives spurious wakeups. A wakeup from stop() returns at
                // once and leaves any queued requests unprocessed.
                while(requestUrls.size() == 0)
                {
                    try
                    {
                        this.wait();
                    }
                    catch(InterruptedException interruptedexception) { }
                    if(stopped)
                        return;
                }
                // The head pair is removed from both vectors inside the lock, while the network
                // work below runs outside it so enqueue() is never blocked by a slow request.
                url = (String)requestUrls.elementAt(0);
                resposecallback = (ResponseCallback)callbacks.elementAt(0);
                requestUrls.removeElementAt(0);
                callbacks.removeElementAt(0);
            }
            // A request queued with a null callback is dropped without opening a connection.
            if(resposecallback == null)
                continue;
            if(offline)
            {
                // No network: the callback supplies the response itself after a delay
                try
                {
                    Thread.sleep(retryDelayMs);
                }
                catch(InterruptedException interruptedexception) { }
                try
                {
                    // An exception from offlineResponse() or onResponse() is passed to onError()
                    // as its toString text.
                    resposecallback.onResponse(resposecallback.offlineResponse());
                }
                catch(Exception exception1)
                {
                    resposecallback.onError(exception1.toString());
                }
                continue;
            }
            HttpConnection httpconnection = null;
            InputStream inputstream = null;
            boolean error = false;
            String response = null;
            String errType = null;
            try
            {
                int pos = url.indexOf("?") + 1;
                String base = url.substring(0, pos);
                String query = url.substring(pos, url.length());
                // The query string is sent bit-inverted and encoded as a fake session parameter
                byte buffer[] = query.getBytes();
                int k = 0;
                while(k < buffer.length)
                {
                    // XOR with all ones flips the 8 bits of each byte, and decodeSession applies
                    // the same flip to undo it on responses.
                    buffer[k] = (byte)(buffer[k] ^ 0xffffffff);
                    k++;
                }
                String sessionPrefix = "";
                // A session id kept from an earlier response is placed before the parameter,
                // joined by '&'.
                if(sessionId != null)
                    sessionPrefix = (new StringBuffer()).append(sessionId).append("&").toString();
                String fullUrl = (new StringBuffer()).append(base).append(sessionPrefix).append("PHPsesionID=").append(new String(ByteCodec.encode(buffer))).append("==").toString();
                // Open mode 3 is Connector.READ_WRITE, and true requests timeout exceptions.
                // Failures of both suffixed opens are swallowed, so a plain open is tried next.
                if(MainCanvas.bbDevice)
                    try
                    {
                        httpconnection = (HttpConnection)Connector.open((new StringBuffer()).append(fullUrl).append(";deviceside=false;ConnectionType=mds-public").toString(), 3, true);
                    }
                    catch(Exception exception2)
                    {
                        try
                        {
                            httpconnection = (HttpConnection)Connector.open((new StringBuffer()).append(fullUrl).append(";deviceside=false").toString(), 3, true);
                        }
                        catch(Exception exception3) { }
                    }
                if(httpconnection == null)
                    httpconnection = (HttpConnection)Connector.open(fullUrl, 3, true);
                // The original URL's character count is added, not the length of the longer URL
                // actually sent.
                bytesSent += url.length();
                httpconnection.setRequestMethod("GET");
                httpconnection.setRequestProperty("Connection", "close");
                httpconnection.setRequestProperty("Accept-Charset", "ISO-8859-1");
                if(cookie != null)
                    httpconnection.setRequestProperty("Cookie", cookie);
                if(sessionHeaderValue != null)
                    httpconnection.setRequestProperty(sessionHeaderName, sessionHeaderValue);
                // The request is sent here, and a failure goes to the IOException handler.
                int responseCode = httpconnection.getResponseCode();
                boolean handled = false;
                if(timeoutCodes != null)
                {
                    for(int idx = 0; idx < timeoutCodes.length; idx++)
                    {
                        // Entries are parsed on every request, and a non-numeric entry throws into
                        // the general catch, which reports an error. A matching status produces
                        // the synthetic timeout response without reading the body.
                        if(responseCode == Integer.parseInt(timeoutCodes[idx]))
                        {
                            response = "spin6~timeout";
                            timeoutCount++;
                            handled = true;
                            break;
                        }
                    }
                }
                if(!handled)
                {
                    if(HttpConnection.HTTP_OK == responseCode)
                    {
                        // Opened only for 200: MicroEmulator's stream throws on error statuses
                        inputstream = ((InputConnection)httpconnection).openInputStream();
                        String foundCookie = findSetCookie(httpconnection);
                        String sessionHeader = findSessionHeader(httpconnection);
                        StringBuffer responseBuffer;
                        // getLength() returns -1 when the length is unknown, and the length only
                        // sets the buffer's starting capacity.
                        long len = ((ContentConnection)httpconnection).getLength();
                        if(len > 0L)
                            responseBuffer = new StringBuffer((int)len);
                        else
                            responseBuffer = new StringBuffer();
                        int letter;
                        // Each byte becomes one char, which matches the ISO-8859-1 charset asked
                        // for in the request.
                        while((letter = inputstream.read()) != -1) 
                            responseBuffer.append((char)letter);
                        bytesReceived += responseBuffer.length();
                        // A leading "x-gamesession...;" part carries the session id and is cut from the body
                        int sessionIndex = responseBuffer.toString().indexOf("x-gamesession");
                        int sessionEnd = responseBuffer.toString().indexOf(";");
                        if(sessionIndex > -1 && sessionEnd > -1)
                        {
                            sessionId = responseBuffer.toString().substring(sessionIndex, sessionEnd);
                            responseBuffer.delete(sessionIndex, sessionEnd + 1);
                        }
                        response = decodeSession(responseBuffer.toString());
                        if(sessionHeader != null)
                            sessionHeaderValue = sessionHeader;
                        if(foundCookie != null)
                            cookie = foundCookie;
                        // Once 13 or more timeout results have occurred without a reset, even a
                        // 200 response is reported as this error.
                        if(timeoutCount > 12)
                        {
                            error = true;
                            errType = "An error has occurred. Please exit the game and re-login.";
                        } else
                        if(response.indexOf("status-pending") != -1)
                        {
                            response = "spin6~timeout";
                            timeoutCount++;
                            // The 15-second sleep runs on the worker thread, so every queued
                            // request waits behind it.
                            Thread.sleep(15000L);
                        }
                    } else
                    {
                        error = true;
                        // Example: an empty prefix with status 404 gives "404 " followed by the
                        // server's message.
                        errType = (new StringBuffer()).append(errorPrefix).append(Integer.toString(responseCode)).append(" ").append(httpconnection.getResponseMessage()).toString();
                    }
                }
            }
            catch(IOException ioexception1)
            {
                // A failed purchase URL is reported as a timeout that counts toward the limit. Any
                // other I/O failure reports a null message and clears enabled.
                if(url.indexOf("purchase") != -1)
                {
                    response = "spin6~timeout";
                    timeoutCount++;
                } else
                {
                    error = true;
                    errType = null;
                    enabled = false;
                }
            }
            catch(Exception exception)
            {
                error = true;
                errType = null;
                enabled = false;
            }
            finally
            {
                // The stream and connection are closed on every path, and errors while closing are
                // ignored.
                if(inputstream != null)
                    try
                    {
                        inputstream.close();
                    }
                    catch(IOException ioexception){}
                if(httpconnection != null)
                    try
                    {
                        httpconnection.close();
                    }
                    catch(IOException ioexception3) { }
            }
            // Errors are delivered even after stop(), but successful responses are not.
            if(error)
            {
                resposecallback.onError(errType);
            } else
            if(!stopped)
                try
                {
                    resposecallback.onResponse(response);
                }
                catch(Exception exception4)
                {
                    resposecallback.onError(exception4.toString());
                }
            // Any response without "timeout" resets the counter. An error, which leaves response
            // null, keeps the count unchanged.
            if(response != null && response.indexOf("timeout") == -1)
                timeoutCount = 0;
        }
    }

    // Extracts the payload hidden after "PHPsesionID=", decodes it and inverts its bits back
    private static String decodeSession(String text)
    {
        int index;
        // The payload ends at the first '=' after the marker or at the end of the text, and text
        // without the marker is returned as is. The shared static buffer makes this safe only from
        // the single worker thread.
        if((index = text.indexOf("PHPsesionID=")) > -1)
        {
            responseBuffer.delete(0, responseBuffer.length());
            int k;
            for(k = index + "PHPsesionID=".length(); k < text.length(); k++)
            {
                char token;
                if((token = text.charAt(k)) != '=')
                    responseBuffer.append(token);
                else
                    break;
            }

            // Decoding comes first, then the same bit flip used on outgoing queries is applied
            // again to restore the original bytes.
            byte buffer[] = ByteCodec.decode(responseBuffer.toString());
            k = 0;
            while(k < buffer.length)
            {
                buffer[k] = (byte)(buffer[k] ^ 0xffffffff);
                k++;
            }
            try
            {
                String decoded = StringDecoder.decode(buffer);
                return decoded;
            }
            catch(UnsupportedEncodingException encodingexception)
            {
                System.out.println((new StringBuffer()).append("UnsupportedEncodingException: ").append(encodingexception.toString()).toString());
                // If StringDecoder fails, the flipped bytes are turned into a String with the
                // platform default encoding.
                return new String(buffer);
            }
        } else
        {
            return text;
        }
    }

    /**
     * Header indices are walked from 0 until getHeaderFieldKey() returns null. The whole value of
     * the first Set-Cookie header containing the session header name is returned and later re-sent
     * as the Cookie header.
     */
    private static String findSetCookie(HttpConnection httpconnection) throws IOException
    {
        String found = null;
        int i = 0;
        do
        {
            String key;
            if((key = httpconnection.getHeaderFieldKey(i)) == null)
                break;
            if(key.toLowerCase().startsWith("set-cookie"))
            {
                String headerfield;
                if((headerfield = httpconnection.getHeaderField(i)).toLowerCase().indexOf(sessionHeaderName) > -1)
                {
                    found = headerfield;
                    break;
                }
            }
            i++;
        } while(true);
        return found;
    }

    /**
     * The value of the first header whose lowercased key starts with the session header name is
     * returned, and run() re-sends it under that name on later requests.
     */
    private static String findSessionHeader(HttpConnection httpconnection) throws IOException
    {
        String found = null;
        int i = 0;
        do
        {
            String key;
            if((key = httpconnection.getHeaderFieldKey(i)) == null)
                break;
            if(key.toLowerCase().startsWith(sessionHeaderName))
            {
                found = httpconnection.getHeaderField(i);
                break;
            }
            i++;
        } while(true);
        return found;
    }

    public final void stop()
    {
        // The flag is set before the notify, so a woken worker sees it. A request already in
        // flight finishes, but its successful response is not delivered.
        stopped = true;
        synchronized(this)
        {
            notify();
        }
    }


    /**
     * Holds the most recently constructed queue.
     */
    public static HttpRequestQueue instance = null;
    /**
     * When set, no connection is made and each callback's offlineResponse() is used after
     * retryDelayMs.
     */
    public static boolean offline = false;
    public static String errorPrefix = "";
    private volatile boolean stopped;
    private Vector requestUrls;
    private Vector callbacks;
    private static int bytesSent = 0;
    private static int bytesReceived = 0;
    private static int retryDelayMs = 3000;
    private static String sessionHeaderName = "x-gamesession";
    private static String sessionHeaderValue = null;
    private static String cookie = null;
    private static String sessionId = null;
    /**
     * Cleared by connection failures and never set back to true in this class.
     */
    public static boolean enabled = true;
    /**
     * Status codes as decimal strings that are treated as a timeout instead of an error.
     */
    public static String timeoutCodes[] = null;
    private static StringBuffer responseBuffer;
    /**
     * Counts timeout results since the last normal response, and a count over 12 turns a 200
     * response into an error.
     */
    private static int timeoutCount = 0;

}
