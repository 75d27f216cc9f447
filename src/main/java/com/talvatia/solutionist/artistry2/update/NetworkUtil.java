/*
 * Plain HttpURLConnection helpers for the update code. GET returns a response body as a string, or
 * null when anything throws. downloadFile copies a response body into a file and reports the
 * result as a string: null on success, an error text otherwise. Each call opens and disconnects
 * its own connection, so no state is shared between calls.
 */
package com.talvatia.solutionist.artistry2.update;

import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    /**
     * 25 seconds in milliseconds; only GET applies it, as both the connect and the read timeout,
     * while downloadFile keeps the connection defaults.
     */
    public static final int TIMEOUT =  1000 * 25;

    /**
     * Any exception, including a bad URL or a timeout, is printed and turns the result into null,
     * so callers must handle null.
     */
    public static String GET(String mURL){
        String result = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try{
            URL url = new URL(mURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(TIMEOUT);
            connection.setConnectTimeout(TIMEOUT);
            connection.setDoInput(true);
            connection.setRequestProperty("Accept", "*/*");

            // read the response
            int responseCode = connection.getResponseCode();
            Log.e("TAG", "\nSending 'GET' request to URL : " + mURL);
            Log.e("TAG", "Response Code : " + responseCode);
            // For error statuses such as 404, getInputStream throws, so the body is not read and
            // null is returned.
            InputStream in = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null)
                sb.append(line);

            result = sb.toString();
            Log.e("TAG", result);
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            Utils.close(reader);
            // Runs on every path, including failures before the connection was opened, which is
            // why it checks for null.
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    /**
     * Downloads a file from a URL
     * @param fileURL HTTP URL of the file to be downloaded
     * @param saveFilePath path of the file to save into
     * @return null on success, otherwise an error message
     */
    public static String downloadFile(String fileURL, String saveFilePath)
    {
        // Counts the bytes copied so far; it is used only in the per-chunk log line.
        long total = 0;

        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(fileURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.connect();
            int responseCode = httpConn.getResponseCode();

            String result = null;

            // always check HTTP response code first
            if (responseCode != HttpURLConnection.HTTP_OK) {
                result = "Server returned HTTP " + responseCode
                        + " " + httpConn.getResponseMessage();
                return result;
            }

            // Logs -1 when the server sends no length.
            Log.e("TAG", "fileLength:" + httpConn.getContentLength());

            // opens input stream from the HTTP connection
            inputStream = httpConn.getInputStream();

            // opens an output stream to save into file
            outputStream = new FileOutputStream(saveFilePath);

            int bytesRead = -1;
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream; for example, a
            // 10000-byte body takes chunks of 4096, 4096 and 1808.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                total += bytesRead;
                Log.e("TAG", "total:" + total);
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            // If the copy fails partway, the method returns the exception text, and the bytes
            // already written stay in the file.
            return e.toString();
        } finally{
            // Errors while closing the streams are ignored, so they never change the returned
            // value.
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
            }
            if (httpConn != null)
                httpConn.disconnect();
        }

        return null;
    }
}
