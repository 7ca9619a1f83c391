/*
 * Reads the whole response body of an HTTPS connection as UTF-8 text.
 */
package me.noproxy.shared;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class URLUtil {
    private HttpsURLConnection connection;

    public URLUtil(HttpsURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Reads the body of the response.
     */
    public String getResponse() throws IOException {
        StringBuilder response = new StringBuilder();
        // The reader is closed even when reading fails, and any IOException goes to the caller.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line breaks, so the lines are joined with nothing between them.
                // A body with "{" and "}" on two lines gives "{}".
                response.append(line);
            }
        }
        return response.toString();
    }
}
