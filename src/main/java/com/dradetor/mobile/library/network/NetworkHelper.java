/*
 * Every public method ends in send, which opens one HttpURLConnection with 15 s connect and 30 s
 * read timeouts. It adds an Authorization header only for a non-empty credential, writes a body
 * when there is one and then reads the whole answer. get sends no body, while post, postJson and
 * postSOAP differ in the body they build and its Content-Type. postSOAP also derives a SOAPAction
 * header. The connection is disconnected in a finally, so it is released when reading fails too.
 */
package com.dradetor.mobile.library.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Blocking HTTP(S) calls through HttpURLConnection; run them off the main thread. Each returns the
 * status code and the body, read in the params' charset (UTF-8 unless set), error bodies too.
 */
public class NetworkHelper {

    /**
     * Captures the local name and the xmlns value of the first element after the Body tag. For
     * "Body><GetList xmlns=\"urn:h/\"", group 1 is GetList and group 2 is urn:h/, which gives the
     * action urn:h/GetList.
     */
    private static final Pattern SOAP_OPERATION =
            Pattern.compile("Body>\\s*<(\\w+)\\s+xmlns=\"([^\"]*)\"");

    public static TaskReturn get(TaskParams params) throws IOException {
        return get(params, "");
    }

    public static TaskReturn get(TaskParams params, String credential) throws IOException {
        return send(params.getUrlString(), "GET", credential, null, null, null, params.getCharsetString());
    }

    /**
     * Form POST of the params' fields.
     */
    public static TaskReturn post(TaskParams params) throws IOException {
        return send(params.getUrlString(), "POST", "", "application/x-www-form-urlencoded; charset=UTF-8",
                null, formBody(params.getParams()), params.getCharsetString());
    }

    public static TaskReturn postJson(TaskParams params, String jsonString, String credential) throws IOException {
        return send(params.getUrlString(), "POST", credential, "application/json; charset=UTF-8",
                null, jsonString, params.getCharsetString());
    }

    /**
     * SOAP 1.1 POST; SOAPAction is the namespace and name of the Body's first element.
     */
    public static TaskReturn postSOAP(TaskParams params, String xmlString) throws IOException {
        // With no match the action stays empty, and the header is sent as just two quote marks.
        String action = "";
        Matcher matcher = SOAP_OPERATION.matcher(xmlString);
        if (matcher.find()) {
            action = matcher.group(2) + matcher.group(1);
        }
        return send(params.getUrlString(), "POST", "", "text/xml; charset=utf-8",
                "\"" + action + "\"", xmlString, params.getCharsetString());
    }

    /**
     * Joins key=value pairs with '&' and form-encodes both in UTF-8, so a space becomes '+', and a
     * null value is sent as an empty one. Pair order follows the map's iteration order, which for
     * a HashMap is unspecified.
     */
    private static String formBody(Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static TaskReturn send(String urlString, String method, String credential, String contentType,
                                   String soapAction, String body, String charset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A null or empty credential sends no Authorization header, and this is how
            // get(params), post and postSOAP go without one.
            if (credential != null && credential.length() > 0) {
                connection.setRequestProperty("Authorization", credential);
            }
            if (soapAction != null) {
                connection.setRequestProperty("SOAPAction", soapAction);
            }
            // The body is always encoded as UTF-8, matching the charset named in the callers'
            // Content-Types. The charset argument only decodes the answer.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // At 400 and above the body is in the error stream, and getInputStream would throw
            // instead. getErrorStream may return null, and the text then stays empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, count);
                }
                in.close();
                // A null charset falls back to UTF-8. An unknown charset name throws
                // UnsupportedEncodingException out of send.
                text = new String(bytes.toByteArray(), charset == null ? "UTF-8" : charset);
            }
            return new TaskReturn(code, text);
        } finally {
            connection.disconnect();
        }
    }
}
