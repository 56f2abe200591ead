/*
 * Sends form-encoded POST requests to the list service and returns the response body as text. A
 * caller creates an instance, chains addParam for each field, then calls post with a path relative
 * to listUrl. The static fields hold process-wide device and advertising identifiers behind
 * getters and setters, shared by every instance.
 */
package com.ixsavo.shoppinglist.listeners;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpRequest {

    public static String baseUrl = "https://www.shopping-service.example/ShoppingList/";
    public static String listUrl = "https://www.shopping-service.example/ShoppingList/SList/";
    private static String userName = "", password = "", deviceId = "", language = "";
    private static String advId = null;
    private static String identifierImei = null;
    private static boolean advIdLimit = false;

    private String tag = "JSONRequestHandler";

    public static String getAdvId() {
        return advId;
    }

    public static void setAdvId(String advId) {
        HttpRequest.advId = advId;
    }

    /**
     * Holds the per-request form fields; a repeated name keeps only its last value, and HashMap
     * gives no fixed order of fields in the body.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    public static void setAdvIdLimit(boolean advIdLimit) {
        HttpRequest.advIdLimit = advIdLimit;
    }

    public static void setIdentifierImei(String identifierImei) {
        HttpRequest.identifierImei = identifierImei;
    }

    public static boolean isAdvIdLimit() {
        return advIdLimit;
    }

    public static String getIdentifierImei() {
        return identifierImei;
    }

    public HttpRequest addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    /**
     * Returns the body, or null when anything fails, including a bad URL, a timeout or an error
     * status that makes getInputStream throw.
     */
    public String post(String path) {
        try {

            String loadingParams = "";
            // The body always starts with "&version=17", and only the values are URL-encoded, not
            // the names. Example: addParam("item", "milk bread") yields
            // "&version=17&item=milk+bread".
            loadingParams += "&version=" + Integer.toString(17);
            for (String p : params.keySet()) {
                loadingParams += "&" + p + "=" + URLEncoder.encode(params.get(p), "UTF-8");
            }


            URL url = new URL(listUrl + path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            // Allows 15 seconds to connect and 15 seconds for each read.
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(loadingParams);
            wr.flush();
            wr.close();

            InputStream is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            StringBuffer outputText = new StringBuffer();
            String line = null;
            // Every line, including the last, ends with '\r' in the returned text.
            while ((line = br.readLine()) != null) {
                outputText.append(line);
                outputText.append('\r');
            }
            br.close();
            return outputText.toString();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }

        return null;
    }

}
