/*
 * Performs one blocking HTTP request per execute call, with timeouts copied from a Builder when
 * the client is made. A non-null body turns the call into a POST with the given content type,
 * while a null body sends a default GET. The whole reply body is read into memory and returned as
 * bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts and fetches over HttpURLConnection with the timeouts App sets (milliseconds). */
public class HttpClient {
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;

    public HttpClient(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
    }

    /** Sends body (null for a GET) and returns the reply's bytes; an HTTP error is an IOException. */
    public byte[] execute(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        // HttpURLConnection has no write timeout, so the write allowance is added to the read
        // timeout; read 30000 and write 10000 give 40000 ms.
        conn.setReadTimeout(readTimeout + writeTimeout);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Any status other than 200, other 2xx codes included, fails the call before the body
            // is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; )
                bytes.write(buf, 0, n);
            in.close();
            return bytes.toByteArray();
        } finally {
            // The connection is released on the success path and on the error path alike.
            conn.disconnect();
        }
    }

    public static class Builder {
        public int connectTimeout;
        public int readTimeout;
        public int writeTimeout;
    }
}
