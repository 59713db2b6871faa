// A small stand-in for the morphological-analysis server (a host program) that the text-mining client talks to.
package com.knu.lea.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.knu.lea.api.util.Tag.Analysis;
import com.knu.lea.api.util.Tag.Morph;
import com.knu.lea.api.util.Tag.NamedEntity;
import com.knu.lea.api.util.Tag.Sentence;
import com.knu.lea.util.JsonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: MorphServer port [bind-address, default 127.0.0.1].
 * Protocol (UTF-8, one line each way, many per connection): request {"lang":"KOR","text":"..."},
 * reply the tagger JSON of com.knu.lea.api.util.Tag.Analysis, or {"error":"..."}.
 * Analysis is plain: sentences split at . ! ? and line ends, tokens by script, a trailing Korean
 * particle split off, simple tags (NNG noun, VV predicate, J particle, SL latin, SH hanja, SN number,
 * SF/SW marks, NNB unit after a number, VCP copula, FW english function word) and rule entities (DT date, QT quantity, OG capitalised names).
 */
public class MorphServer {
	private static final Gson GSON = new Gson();
	private static final Pattern TOKEN = Pattern.compile(
		"\\p{IsHangul}+|[A-Za-z]+(?:['-][A-Za-z]+)*|\\d+(?:[.,]\\d+)*%?|\\p{IsHan}+|[\\p{IsHiragana}\\p{IsKatakana}ー]+|[^\\s\\p{L}\\p{N}]");
	private static final String[] JOSA = {"에서는", "으로는", "에게서", "에서", "으로", "에게", "까지", "부터", "보다", "처럼", "이나",
		"은", "는", "이", "가", "을", "를", "의", "에", "도", "만", "와", "과", "로"};
	private static final String[] COPULA = {"입니다", "이다"};
	private static final List<String> FUNCTION_WORDS = Arrays.asList("the", "a", "an", "of", "to", "in", "on", "at", "by", "for", "with",
		"and", "or", "is", "are", "was", "were", "be", "as", "it", "this", "that");
	private static final List<String> DATE_UNITS = Arrays.asList("년", "월", "일", "시", "분");
	private static final List<String> QUANTITY_UNITS = Arrays.asList("원", "명", "개", "건", "달러", "kg", "km");

	public static Analysis analyze(String text, String lang) {
		Analysis a = new Analysis();
		for (String st : text.split("(?<=[.!?。])\\s+|[\\r\\n]+")) {
			st = st.trim();
			if (st.isEmpty()) continue;
			Sentence s = new Sentence();
			s.text = st;
			Matcher m = TOKEN.matcher(st);
			while (m.find()) tag(m.group(), lang, s.morp);
			entities(s);
			a.sentence.add(s);
		}
		return a;
	}

	private static void tag(String tok, String lang, List<Morph> out) {
		char c = tok.charAt(0);
		Morph last = out.isEmpty() ? null : out.get(out.size() - 1);
		if (last != null && last.type.equals("SN") && (DATE_UNITS.contains(tok) || QUANTITY_UNITS.contains(tok))) { out.add(new Morph(tok, "NNB")); return; }
		if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HANGUL) {
			for (String cop : COPULA)
				if (tok.length() > cop.length() && tok.endsWith(cop)) {
					tag(tok.substring(0, tok.length() - cop.length()), lang, out);
					out.add(new Morph(cop, "VCP"));
					return;
				}
			if (tok.length() >= 2 && tok.endsWith("다")) { out.add(new Morph(tok, "VV")); return; }
			for (String j : JOSA)
				if (tok.length() - j.length() >= 2 && tok.endsWith(j)) {
					out.add(new Morph(tok.substring(0, tok.length() - j.length()), "NNG"));
					out.add(new Morph(j, "J"));
					return;
				}
			out.add(new Morph(tok, "NNG"));
		} else if (c < 128 && Character.isLetter(c))
			out.add(new Morph(tok, FUNCTION_WORDS.contains(tok.toLowerCase()) ? "FW" : "SL"));
		else if (Character.isDigit(c)) out.add(new Morph(tok, "SN"));
		else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) out.add(new Morph(tok, "KOR".equals(lang) ? "SH" : "NNG"));
		else if (Character.isLetter(c)) out.add(new Morph(tok, "NNG"));
		else out.add(new Morph(tok, ".!?。".indexOf(c) >= 0 ? "SF" : "SW"));
	}

	private static void entities(Sentence s) {
		List<Morph> ms = s.morp;
		for (int i = 0; i < ms.size(); i++) {
			Morph m = ms.get(i), next = i + 1 < ms.size() ? ms.get(i + 1) : null;
			if (m.type.equals("SN") && next != null && DATE_UNITS.contains(next.lemma)) s.ne.add(new NamedEntity(m.lemma + next.lemma, "DT"));
			else if (m.type.equals("SN") && next != null && QUANTITY_UNITS.contains(next.lemma)) s.ne.add(new NamedEntity(m.lemma + next.lemma, "QT"));
			else if (m.type.equals("SL") && Character.isUpperCase(m.lemma.charAt(0))) {
				int start = i;
				StringBuilder name = new StringBuilder(m.lemma);
				while (i + 1 < ms.size() && ms.get(i + 1).type.equals("SL") && Character.isUpperCase(ms.get(i + 1).lemma.charAt(0)))
					name.append(' ').append(ms.get(++i).lemma);
				if (start > 0 || i > start) s.ne.add(new NamedEntity(name.toString(), "OG"));
			}
		}
	}

	private static void serve(Socket so) {
		try (Socket s = so; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				String reply;
				try {
					JsonObject req = GSON.fromJson(line, JsonObject.class);
					String lang = req.has("lang") ? req.get("lang").getAsString() : "KOR";
					reply = JsonUtil.TaggedObjectToJson(analyze(req.get("text").getAsString(), lang));
				} catch (RuntimeException e) {
					JsonObject err = new JsonObject();
					err.addProperty("error", String.valueOf(e));
					reply = err.toString();
				}
				out.write(reply + "\n");
				out.flush();
			}
		} catch (Exception e) {
			System.err.println("MorphServer: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: MorphServer port [bind-address]");
			System.exit(1);
		}
		InetAddress bind = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
		try (ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 50, bind)) {
			System.out.println("MorphServer listening on " + bind.getHostAddress() + ":" + ss.getLocalPort());
			while (true) {
				Socket s = ss.accept();
				new Thread(() -> serve(s), "morph-" + s.getPort()).start();
			}
		}
	}
}
