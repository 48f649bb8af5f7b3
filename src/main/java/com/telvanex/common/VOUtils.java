package com.telvanex.common;

import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for the entire project
 */
public final class VOUtils {

    /**
     * Android API version (using CODENAME to report an 'N' preview build as 24)
     */
    public static final int SDK_INT = ((Build.VERSION.SDK_INT == Build.VERSION_CODES.M && Build.VERSION.CODENAME.charAt(0) == 'N') ? Build.VERSION_CODES.N : Build.VERSION.SDK_INT);

    /**
     * HTTP GET type
     */
    public static final String HTTP_GET = "GET";

    /**
     * HTTP PUT type
     */
    public static final String HTTP_PUT = "PUT";

    /**
     * HTTP POST type
     */
    public static final String HTTP_POST = "POST";

    /**
     * Used for conversion between bytes and hex values in ASCII format.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Converts byte array to hex array as {@link String}
     *
     * @param bytes array of bytes to convert
     * @return a {@link String} of hex params or null if bytes array is null
     */
    public static String bytesToHex(byte[] bytes) {

        if (bytes != null) {
            char[] hex = new char[2 * bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                // The mask turns the signed byte into 0..255, so both indexes stay within 0..15.
                // Byte -1 becomes 255 and gives "FF". Without the mask, the shift of a negative
                // value would index out of range.
                int v = bytes[i] & 0xFF;
                hex[2 * i] = HEX_DIGITS[v >>> 4];
                hex[2 * i + 1] = HEX_DIGITS[v & 0x0F];
            }
            return new String(hex);
        } else {
            return null;
        }
    }

    /**
     * Converts time in milliseconds to time in format [HH:]mm:ss (hours only when greater than zero)
     *
     * @param time in milliseconds
     * @return time {@link String} in format [HH:]mm:ss
     */
    public static String convertTimeToText(int time) {
        Integer secs = 60; // seconds in a minute
        Integer mins = secs * 60; // seconds in an hour

        // Milliseconds are truncated to whole seconds. For example, 3,725,999 ms becomes 3725 s: 1
        // hour, 2 minutes and 5 seconds, shown as "01:02:05".
        time /= 1000;
        int hours = time / mins;
        int minutes = (time % mins) / secs;
        int seconds = time % secs;
        // The hours field is left out when it is zero, so 65,000 ms gives "01:05". Hours are never
        // capped, so 100 hours print as "100:00:00".
        return (hours > 0 ? (hours < 10 ? "0" : "") + String.valueOf(hours) + ":" : "") +
                (minutes < 10 ? "0" : "") + String.valueOf(minutes) + ":" + (seconds < 10 ? "0" : "") + String.valueOf(seconds);
    }

    /**
     * Returns the hash of the input parameter used the SHA-256 algorithm
     *
     * @param input {@link String} the string standard UTF-8 encoding
     * @return the SHA-256 digest, or null if UTF-8 encoding is unsupported
     */
    public static byte[] getSHA256Hash(final String input) {

        byte[] hash;
        MessageDigest SHA256 = null;

        try {
            SHA256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
        }

        SHA256.reset();

        try {
            hash = SHA256.digest(input.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            hash = null;
        }

        return hash;
    }

    /**
     * Sends an HTTP(s) request.
     * Should not be used in UI thread.
     *
     * @param url               {@link String} containing the URL.
     * @param method            {@link String} containing the HTTP method.
     * @param requestBodyAsByte {@link byte []} containing the HTTP request body, can be null.
     * @param requestProperty   {@link Map} containing the request properties, can be null
     * @return {@link HttpResponse}, <code>null</code> when the URL is invalid.
     */
    public static HttpResponse sendHTTPRequest(final String url, final String method, final byte[] requestBodyAsByte,
                                               final Map<String, String> requestProperty) {

        final HttpResponse response = new HttpResponse();
        HttpURLConnection urlConnection = null;

        final URL requestUrl;
        try {
            requestUrl = new URL(url);
        } catch (final MalformedURLException e) {
            // Only a malformed URL gives null. I/O failures still return a response object.
            return null;
        }

        try {
            urlConnection = (HttpURLConnection) requestUrl.openConnection();

            if (requestProperty != null) {
                // set request properties
                final Set<String> properties = requestProperty.keySet();
                for (final String property : properties) {
                    urlConnection.setRequestProperty(property, requestProperty.get(property));
                }
            }

            urlConnection.setRequestMethod(method);

            // Only POST and PUT send a body. A body passed with any other method is ignored.
            if (HTTP_POST.equals(method) || HTTP_PUT.equals(method)) { // If the method is PUT or POST, let the request have output
                urlConnection.setDoOutput(true);
                if (requestBodyAsByte != null) {
                    // Fixed-length mode must be set before the output stream is opened. It sends
                    // the exact length instead of buffering or chunking the body.
                    urlConnection.setFixedLengthStreamingMode(requestBodyAsByte.length);
                    final BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                    out.write(requestBodyAsByte);
                    out.flush();
                    out.close();
                }
            } else {
                urlConnection.setDoInput(true);
            }

            // Status and headers are recorded for every status, so callers can inspect failed
            // responses.
            response.statusCode = urlConnection.getResponseCode();
            response.headers = urlConnection.getHeaderFields();

            // The body is read only for 2xx statuses and stays null otherwise.
            if (response.statusCode >= HttpURLConnection.HTTP_OK
                    && response.statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                response.body = toByteArray(urlConnection.getInputStream());
            }
        } catch (final IOException e) {
            // Request failed, return what was received so far
            return response;
        } finally {
            if (urlConnection != null) {
                // This also runs on the early return from the catch block, so the connection is
                // released on every path.
                urlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Write all data from an {@link InputStream} to a {@link ByteArrayOutputStream}.
     *
     * @param stream to get data from
     * @return the byte array with all written data from stream
     * @throws java.io.IOException If an I/O error has occurred.
     */
    public static byte[] toByteArray(InputStream stream) throws IOException {
        // The data is copied in 4096-byte chunks until end of stream. The stream is not closed
        // here.
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int nRead;

        while ((nRead = stream.read(buffer)) != -1) {
            output.write(buffer, 0, nRead);
        }

        return output.toByteArray();
    }

    /**
     * Response from HTTP Request
     */
    public static final class HttpResponse {

        /**
         * Response body
         */
        public byte[] body;

        /**
         * Response headers
         */
        public Map<String, List<String>> headers;

        /**
         * Status code
         */
        public int statusCode;
    }
}
