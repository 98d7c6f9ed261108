/*
 * Fills SOAP request templates read from the app's assets, putting each map value, escaped, in
 * place of its ${key} placeholder.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Builds SOAP requests from the XML templates in the assets.
 */
public class SOAPTool {

    /**
     * Reads the asset template and puts each value, XML-escaped, in place of ${key}.
     */
    public static String getXMLString(String assetPath, Map<String, String> values) throws IOException {
        InputStream in = ApplicationShare.getContext().getAssets().open(assetPath);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copies the asset in 4 KB chunks until read returns -1 at the end of the stream.
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        String xml = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // A null value fills its placeholder with nothing; a placeholder with no map entry
            // stays as written.
            String text = entry.getValue() == null ? "" : entry.getValue();
            // & is escaped first so the entities added next are not escaped again: "a<b&c" becomes
            // "a&lt;b&amp;c".
            text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml = xml.replace("${" + entry.getKey() + "}", text);
        }
        return xml;
    }
}
