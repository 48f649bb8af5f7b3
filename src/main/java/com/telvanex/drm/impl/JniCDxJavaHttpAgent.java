/*
 * Performs one HTTP exchange per call over HttpURLConnection and keeps its outcome for the
 * getters. getUrl and sendRequest each begin with openConnection, which clears the previous
 * response, opens a new connection (through an HTTP proxy from system properties when a context
 * exists and a proxy host is set) and applies Basic credentials stored earlier by
 * setHttpCredentials. They then set caller headers and a default User-Agent, write a POST body
 * when there is one, and end with readResponse, which stores the status code, headers and body
 * stream. addedHeaders makes the first source of a header name win: credentials, then the
 * request's own headers, then the map.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class JniCDxJavaHttpAgent {
    public static final String DX_USER_AGENT_HDR = "User-Agent";
    public static final String DX_WWW_AUTHENTICATE_HDR = "WWW-Authenticate";

    private String userName;
    private String password;
    /**
     * Not reset by openConnection, so it keeps the previous status until readResponse succeeds
     * again.
     */
    private int httpResult = 0;
    private HttpURLConnection connection = null;
    private InputStream responseBody = null;
    /**
     * Null from openConnection until readResponse fills it, so it is null while a request is being
     * prepared or after it failed.
     */
    private Map responseHeaders = null;
    /**
     * Header names already set on the current connection, rebuilt empty by each openConnection;
     * HashMap keys are case-sensitive, so "user-agent" and "User-Agent" count as different names.
     */
    private Map addedHeaders;
    private int connectTimeout;


    public JniCDxJavaHttpAgent(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * getResponseCode sends the request if it has not been sent yet, so every request property
     * must be set before this runs.
     */
    private void readResponse() throws VOException {
        try {
            this.httpResult = connection.getResponseCode();
            Map<String, List<String>> respMap = connection.getHeaderFields();
            responseHeaders = new HashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> entry : respMap.entrySet()) {
                if (entry.getKey() == null) {
                    // The status line comes back under a null key
                    Pattern p = Pattern.compile("^HTTP/[0-9]\\.[0-9] [0-9]{3} .*$");
                    // Only the first value is checked; a null key whose value does not look like
                    // "HTTP/1.1 200 OK" stays under the null key, which HashMap allows.
                    Matcher m = p.matcher(entry.getValue().get(0));
                    if (m.find())
                        responseHeaders.put("Status Message", entry.getValue());
                    else
                        responseHeaders.put(entry.getKey(), entry.getValue());
                } else {
                    responseHeaders.put(entry.getKey(), entry.getValue());
                }
            }
            this.responseBody = null;
            // Any status other than 200, including other 2xx codes such as 204, takes the body
            // from getErrorStream, which returns null when the server sent no error data.
            if (this.httpResult != HttpURLConnection.HTTP_OK) {
                responseBody = connection.getErrorStream();
            } else {
                responseBody = connection.getInputStream();
            }
        } catch (IOException e) {
            // Every IOException here, including timeouts and refused connections, becomes the same
            // server-not-reachable status.
            throw new VOException(VOStatusCode.ERROR_NETWORK_SERVER_NOT_REACHABLE);
        }
    }

    /**
     * url.openConnection only creates the connection object; nothing is sent until readResponse or
     * the POST body write.
     */
    private void openConnection(String httpUrl) throws VOException {
        this.responseBody = null;
        this.responseHeaders = null;

        try {
            URL url = new URL(httpUrl);
            HttpURLConnection connection;
            addedHeaders = new HashMap();
            Context ctx = DrmHelperUtils.getContext();
            String proxyHost = System.getProperty("http.proxyHost");
            if (ctx != null && proxyHost != null) {
                String proxyStringPort = System.getProperty("http.proxyPort");
                // A proxy host requires http.proxyPort to hold a decimal port; a
                // NumberFormatException from parseInt is not caught by the handlers below.
                int proxyPort = Integer.parseInt(proxyStringPort);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                connection = (HttpURLConnection) url.openConnection(proxy);
            }
            else {
                connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            }

            this.connection = connection;
            connection.setConnectTimeout(connectTimeout);
            // Credentials must be applied before the body is written or getResponseCode is called,
            // because both send the request and fix the request properties. They take the place of
            // any Authorization header given. Both user name and password must be non-null.
            if (this.userName != null && this.password != null) {
                String credentials = this.userName + ":" + this.password;
                // NO_WRAP keeps the encoded value on one line so it is a valid header value; for
                // example "a:b" becomes "YTpi", giving "Basic YTpi".
                String encodedString = new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
                String authString = "Basic " + encodedString;
                connection.setRequestProperty("Authorization", authString);
                // Recorded so neither the request's headers nor the caller's map can replace the
                // credentials.
                addedHeaders.put("Authorization", 1);
            }
        } catch (MalformedURLException ex) {
            VOException ve = new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
            ve.initCause(ex);
            throw ve;
        } catch (IOException ex) {
            VOException ve = new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
            ve.initCause(ex);
            throw ve;
        }
    }

    /**
     * Does nothing when responseBody is null, so in that case the connection is not disconnected;
     * errors while closing are ignored.
     */
    public final void closeResponse() {
        if (connection != null && responseBody != null)
            try {
                responseBody.close();
                connection.disconnect();
            } catch (Exception localException) {
            }
    }

    public final String getHost() {
        if (connection == null)
            return null;
        URL url = connection.getURL();
        return url.getHost();
    }

    public final int getHttpResult() {
        return this.httpResult;
    }

    /**
     * Always null; the realm passed to setHttpCredentials is not stored.
     */
    public final String getRealm() {
        return null;
    }

    public final InputStream getResponseBody() {
        return this.responseBody;
    }

    public final Map getResponseHeaders() {
        return this.responseHeaders;
    }

    /**
     * Leaves the request method at the HttpURLConnection default, which is GET; each header map
     * value must be a List, joined into one value by concatenateHeaders.
     */
    public final void getUrl(String url, Map headers) throws VOException {
        if (url == null)
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        openConnection(url);
        if (headers != null) {
            Set headerSet = headers.entrySet();
            if (!headerSet.isEmpty()) {
                Iterator it = headerSet.iterator();
                Map.Entry me;
                while (it.hasNext()) {
                    me = (Map.Entry) it.next();
                    if (!addedHeaders.containsKey(me.getKey())) {
                        String concatHeader = JniIDxDataReader.concatenateHeaders((List) me.getValue());
                        Log.d("JniCDxJavaHttpAgent", "header added: " + (String) me.getKey() + " = " + concatHeader);
                        connection.setRequestProperty((String) me.getKey(), concatHeader);
                        addedHeaders.put(me.getKey(), 1);
                    }
                }
            }
        }
        // The default User-Agent is set only when no header was added under exactly this name.
        if (!addedHeaders.containsKey("User-Agent")) {
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 0.5; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3");
        }
        readResponse();
    }

    /**
     * Request headers from the request object are applied before those in the map, so for a name
     * in both the request object's value is sent.
     */
    public final void sendRequest(JniCDxHttpRequest request, Map headers) throws VOException {
        String httpUrl = request.getHttpUrl();
        if (httpUrl == null)
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);

        openConnection(httpUrl);

        if (request.getHttpMethod() == JniEDxHttpMethod.DX_HTTP_METHOD_GET) {
            try {
                connection.setRequestMethod("GET");
            } catch (ProtocolException ex) {
                VOException ve = new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
                ve.initCause(ex);
                throw ve;
            }
        }
        else if (request.getHttpMethod() == JniEDxHttpMethod.DX_HTTP_METHOD_POST) {
            try {
                connection.setRequestMethod("POST");
            } catch (ProtocolException ex) {
                VOException ve = new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
                ve.initCause(ex);
                throw ve;
            }
        }
        else {
            // Methods other than GET and POST are refused before any header or body is touched.
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        }

        long numberOfHeaders = request.getNumOfHttpHeaders();
        for (int i = 0; i < numberOfHeaders; i++) {
            StringBuffer headerName = new StringBuffer();
            StringBuffer headerValue = new StringBuffer();
            request.GetHttpHeader(i, headerName, headerValue);
            // Duplicate names inside the request are dropped after the first; two "Accept" entries
            // send only the first value.
            if (!addedHeaders.containsKey(headerName.toString())) {
                this.connection.addRequestProperty(headerName.toString(), headerValue.toString());
                addedHeaders.put(headerName.toString(), 1);
            }
        }
        if (headers != null && headers.size() > 0) {
            Set<Map.Entry<String, Object>> entries = headers.entrySet();
            Iterator it = entries.iterator();
            Map.Entry me;
            while (it.hasNext()) {
                me = (Map.Entry) it.next();
                if (!addedHeaders.containsKey(me.getKey())) {
                    String concatHeader = JniIDxDataReader.concatenateHeaders((List<?>) me.getValue());
                    Log.d("JniCDxJavaHttpAgent", "header added: " + (String) me.getKey() + " = " + concatHeader);
                    connection.setRequestProperty((String) me.getKey(), concatHeader);
                    addedHeaders.put(me.getKey(), 1);
                }
            }
        }
        if (!addedHeaders.containsKey("User-Agent")) {
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 0.5; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3");
        }
        if (request.getHttpMethod() == JniEDxHttpMethod.DX_HTTP_METHOD_POST) {
            long httpBodySize = request.getHttpBodySize();
            // A POST with a body size of 0 sends no body and gets no read timeout.
            if (httpBodySize != 0) {
                // The size is narrowed to int, so readHttpBody must fill a buffer of exactly that
                // length.
                byte[] httpBody = new byte[(int) httpBodySize];
                if (!request.readHttpBody(httpBody))
                    throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
                connection.setDoOutput(true);
                // The 60000 ms read timeout is set only on this path; other requests keep the
                // connection's default read timeout.
                connection.setReadTimeout(60000);
                try {
                    connection.getOutputStream().write(httpBody);
                } catch (IOException ex) {
                    VOException ve = new VOException(VOStatusCode.ERROR_NETWORK_COMMUNICATION_FAILURE);
                    ve.initCause(ex);
                    throw ve;
                }
            }
        }
        readResponse();
    }

    /**
     * Only user name and password are kept; they apply from the next openConnection on and stay
     * set for later requests.
     */
    public final void setHttpCredentials(String realm, String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
