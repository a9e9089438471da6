/*
 * Sends requests and turns each text/xml response into a DOM Document. Each public request method
 * first forces a text/xml UTF-8 Content-Type onto the headers, runs the matching inherited helper,
 * then parses the returned string with getDomElement. executePostRequest instead opens the
 * connection itself and parses straight from the response stream. Both parsing paths install an
 * entity resolver that answers every external reference with empty input.
 */
package com.pribedor.placeapp.controls.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SoapHttpApi extends AbstractHttpApi {

    private Context mContext;

    public SoapHttpApi(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Puts the Content-Type into the caller's own map, overwriting any earlier value. A null map
     * yields a fresh map with just that header.
     */
    private Map<String, String> createHeaderWithAuthorization(Map<String, String> header) {
        if (header == null) {
            header = new LinkedHashMap<>();
        }

        header.put("Content-Type", "text/xml; charset=utf-8");
        return header;
    }

    /**
     * Builds a fresh parser on every call and reads the whole string through a character reader.
     * Malformed XML raises SAXException, which propagates to the caller.
     */
    public static Document getDomElement(String xml) throws ParserConfigurationException, SAXException, IOException {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // never load external DTDs or entities named by the response
        db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xml));
        doc = db.parse(is);

        return doc;
    }

    /**
     * Order matters here: the method, the flags and every request header must be set before
     * getOutputStream opens the connection, because HttpURLConnection rejects header changes once
     * it is connected. The body is written only when params is non-null.
     */
    protected Document executePostRequest(@NonNull String requestUrl, @Nullable Map<String, String> header, String params) throws Exception {
        HttpURLConnection conn = prepareConnection(requestUrl);

        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        if (params != null) {
            // Content-Length is the body's byte count, for example 5 for the text hello.
            conn.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
        }

        if (header != null) {
            addHeaderFields(conn, header);
        }

        if (params != null) {
            // Closing the writer also closes the connection's output stream, which ends the
            // request body before the response is read.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"), true);
            out.append(params);
            out.flush();
            out.close();
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // The response stream is parsed directly, without building a string first.
        return db.parse(conn.getInputStream());
    }

    @Override
    public Document doHttpPost(@NonNull String requestUrl, Map<String, String> headers, String data) throws Exception {
        return getDomElement(executeHttpPost(requestUrl, createHeaderWithAuthorization(headers), data));
    }

    @Override
    public Document doHttpPost(@NonNull String requestUrl, Map<String, String> headers, JSONObject data) throws Exception {
        return getDomElement(executeHttpPost(requestUrl, createHeaderWithAuthorization(headers), data));
    }

    @Override
    public Document doHttpPost(@NonNull String requestUrl, Map<String, String> headers, Map<String, String> data) throws Exception {
        return getDomElement(executeHttpPost(requestUrl, createHeaderWithAuthorization(headers), data));
    }

    @Override
    public Document doHttpGet(@NonNull String requestUrl, Map<String, String> headers, @Nullable Map<String, String> params) throws Exception {
        return getDomElement(executeHttpGet(requestUrl, createHeaderWithAuthorization(headers), params));
    }

    @Override
    public Document doHttpMultipart(@NonNull String requestUrl, Map<String, String> headers, Map<String, String> data, Map<String, File> images) throws Exception {
        return getDomElement(executeHttpMultipart(requestUrl, createHeaderWithAuthorization(headers), data, images));
    }
}
