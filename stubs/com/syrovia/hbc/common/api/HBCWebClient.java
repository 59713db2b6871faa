// Small stand-in for the HBC classification client (com.syrovia.hbc), written from its callers.
package com.syrovia.hbc.common.api;

import com.syrovia.hbc.common.ClassificationFeature;
import com.syrovia.hbc.common.xml.web.HBCOnlineClassificationResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** POSTs the text (UTF-8) to http://ip:port/classify?model=...; each reply line is "category<TAB>weight". */
public class HBCWebClient {
    private final String ip;
    private final int port;

    public HBCWebClient(String ip, int port) { this.ip = ip; this.port = port; }

    public HBCOnlineClassificationResponse onlineClassifyText(String model, String text) throws Exception {
        URL url = new URL("http://" + ip + ":" + port + "/classify?model=" + URLEncoder.encode(model, "UTF-8"));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        try (OutputStream out = con.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        List<ClassificationFeature> result = new ArrayList<ClassificationFeature>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f.length == 2) result.add(new ClassificationFeature(f[0].trim(), Double.valueOf(f[1].trim())));
            }
        } finally {
            con.disconnect();
        }
        return new HBCOnlineClassificationResponse(result);
    }
}
