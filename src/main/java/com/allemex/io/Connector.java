package com.allemex.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.allemex.domain.Advertisement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The HTTP requests of the library. Every request fails with an IOException when the connection
 * fails or the server answers an error status.
 */
public final class Connector {

    /**
     * Static methods only.
     */
    private Connector() {
    }

    /**
     * Fetches the XML document at url. Names are kept as written, prefixes included.
     */
    public static Document connectionRequest(String url) throws IOException, SAXException, ParserConfigurationException {
        // Redirects are followed, and no ShoutCast metadata is requested.
        HttpURLConnection connection = openHttpConnection(url, true, false);
        try (InputStream in = connection.getInputStream()) {
            // try-with-resources closes the stream before the finally block disconnects.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches a JSON ad, {"imageLink": "..."}.
     */
    public static Advertisement getJsonAdvertisement(String url) throws IOException, JSONException {
        HttpURLConnection connection = openHttpConnection(url, true, false);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        // The body is decoded as UTF-8 whatever charset the response declares.
        JSONObject json = new JSONObject(body.toString("UTF-8"));
        Advertisement advertisement = new Advertisement();
        // A missing imageLink gives null rather than an empty string.
        advertisement.setImageLink(json.optString("imageLink", null));
        return advertisement;
    }

    /**
     * Returns the image at url, or null when the answer is an error status or no image. A connection
     * that can't be made is an IOException.
     */
    public static Bitmap requestServerImage(String url) throws IOException {
        // This does not use openHttpConnection, so an error status returns null here instead of
        // throwing.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request. For example, a 200 response with "image/png" is
            // decoded, while "text/html" or a 404 gives null.
            String type = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getContentType() : null;
            if (type == null || !type.startsWith("image/")) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens a GET connection to url and checks its status. With requestMetaData the server is
     * asked to interleave ShoutCast metadata (its icy-metaint header then gives the interval).
     */
    public static HttpURLConnection openHttpConnection(String url, boolean followRedirects, boolean requestMetaData)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection never follows a redirect that switches protocol, such as http to
        // https.
        connection.setInstanceFollowRedirects(followRedirects);
        if (requestMetaData) {
            // The header has to be set before getResponseCode, which sends the request.
            connection.setRequestProperty("Icy-MetaData", "1");
        }
        int status = connection.getResponseCode();
        // A 3xx that is not followed returns normally, because only 400 and above throw.
        if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
            // Disconnected here because the caller receives no connection to close.
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }
}
