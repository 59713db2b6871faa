// A small stand-in for the maker's text-mining engine (client of the morphological-analysis server), written from its callers.
package com.syrovia.tms.api;

import com.google.gson.JsonObject;
import com.knu.lea.api.util.Tag.Analysis;
import com.knu.lea.api.util.Tag.Morph;
import com.knu.lea.api.util.Tag.Sentence;
import com.knu.lea.util.JsonUtil;
import com.syrovia.tms3.util.TYPE;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the text to the analysis server (one JSON line {"lang","text"}, answered by one line of
 * tagger JSON) and builds one stream per requested type bit, keyed by bit | language | option bits:
 * MORPH content lemmas; CHUNK noun phrases ("a_b"), a line per sentence; FEATURE the same on one
 * line; TOPIC "phrase|weight" (frequency / top frequency); NE and POS the tagger JSON; TRINDEX nouns.
 * Errors: -1 cannot connect, -2 read timeout, -99 other I/O, 1 server error.
 */
public class IN2TMSAnalyzer {
	private static final long[] BITS = {TYPE.MORPH, TYPE.CHUNK, TYPE.FEATURE, TYPE.TOPIC, TYPE.NE, TYPE.POS, TYPE.TRINDEX};
	private static final List<String> NOUNS = Arrays.asList("NNG", "NNP", "SL", "SH");
	private static final List<String> CONTENT = Arrays.asList("NNG", "NNP", "SL", "SH", "SN", "VV");
	private String ip;
	private int port = -1;
	private int readTimeout = 60000;
	private int errorCode = 0;
	private String errorMessage = "";

	public void setServer(String ip, int port) { this.ip = ip; this.port = port; }
	public void setSocketTimeOut(int readTimeout) { this.readTimeout = readTimeout; }
	public int getLastErrorCode() { return errorCode; }
	public String getLastErrorMessage() { return errorMessage; }
	public void newCommand() { errorCode = 0; errorMessage = ""; }

	/** null on failure (see getLastErrorCode); empty for null text or no server-side bit. */
	public Map<Long, String> getRawStream(String text, long mode) {
		newCommand();
		Map<Long, String> rs = new HashMap<Long, String>();
		long type = TYPE.getType(mode), keyBits = TYPE.getLang(mode) | TYPE.getOption(mode);
		boolean any = false;
		for (long b : BITS) any |= (type & b) != 0;
		if (text == null || !any) return rs;
		String lang = TYPE.getLangStr(mode);
		Analysis a = request(text, lang.isEmpty() ? "KOR" : lang);
		if (a == null) return null;
		for (long b : BITS)
			if ((type & b) != 0) rs.put(b | keyBits, stream(a, b));
		return rs;
	}

	private Analysis request(String text, String lang) {
		JsonObject req = new JsonObject();
		req.addProperty("lang", lang);
		req.addProperty("text", text);
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(ip, port), 1000);
			s.setSoTimeout(readTimeout);
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			out.write(req.toString() + "\n");
			out.flush();
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
			Analysis a = JsonUtil.JsonToTaggedObject(line);
			if (a == null || line.startsWith("{\"error\"")) { errorCode = 1; errorMessage = "analysis server: " + line; return null; }
			return a;
		} catch (ConnectException e) {
			errorCode = -1; errorMessage = e.toString();
		} catch (SocketTimeoutException e) {
			errorCode = -2; errorMessage = e.toString();
		} catch (Exception e) {
			errorCode = -99; errorMessage = e.toString();
		}
		return null;
	}

	private static List<String> phrases(Sentence s) {
		List<String> l = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		for (Morph m : s.morp) {
			if (NOUNS.contains(m.type)) { cur.append(cur.length() > 0 ? "_" : "").append(m.lemma); continue; }
			if (cur.length() > 0) l.add(cur.toString());
			cur.setLength(0);
		}
		if (cur.length() > 0) l.add(cur.toString());
		return l;
	}

	private static String stream(Analysis a, long bit) {
		if (bit == TYPE.NE || bit == TYPE.POS) return JsonUtil.TaggedObjectToJson(a);
		StringBuilder sb = new StringBuilder();
		Map<String, Integer> tf = new LinkedHashMap<String, Integer>();
		for (Sentence s : a.sentence) {
			if (bit == TYPE.MORPH || bit == TYPE.TRINDEX) {
				for (Morph m : s.morp)
					if ((bit == TYPE.MORPH ? CONTENT : NOUNS).contains(m.type)) sb.append(sb.length() > 0 ? " " : "").append(m.lemma);
				continue;
			}
			List<String> ps = phrases(s);
			if (bit == TYPE.TOPIC) { for (String p : ps) tf.merge(p.toLowerCase(), 1, Integer::sum); continue; }
			if (sb.length() > 0 && !ps.isEmpty()) sb.append(bit == TYPE.CHUNK ? '\n' : ' ');
			sb.append(String.join(" ", ps));
		}
		int max = tf.values().stream().max(Integer::compare).orElse(1);
		for (Map.Entry<String, Integer> e : tf.entrySet())
			sb.append(sb.length() > 0 ? " " : "").append(e.getKey()).append('|').append(Math.round(1000.0 * e.getValue() / max) / 1000.0);
		return bit == TYPE.TRINDEX ? sb.toString().toLowerCase() : sb.toString();
	}
}
