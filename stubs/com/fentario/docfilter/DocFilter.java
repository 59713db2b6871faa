// Small stand-in for the document text filter (com.fentario.docfilter), written from its callers.
package com.fentario.docfilter;

import com.fentario.htmlfilter.HtmlFilter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Extracts the text of plain-text, HTML and XML files (UTF-8, else MS949). DOR XML puts each
 * non-empty line in a DORM-TEXT element as "<line number> <text>".
 */
public class DocFilter {
    private static final List<String> TEXT = Arrays.asList("txt", "text", "csv", "tsv", "log", "ini", "properties", "json", "md");
    private static final List<String> MARKUP = Arrays.asList("htm", "html", "xhtml", "shtml", "xml");
    private static File configFile;

    public static void setConfigFile(File file) {
        configFile = file;
    }

    public static boolean bIsDocumentFileName(String fileName) {
        String ext = ext(fileName);
        return TEXT.contains(ext) || MARKUP.contains(ext);
    }

    public static String docToText(File file) throws Exception {
        return docToText(file, ext(file.getName()));
    }

    public static String docToDORText(File file) throws Exception {
        return docToText(file);
    }

    public static String docToDORXml(File file) throws Exception {
        return docToDORXml(file, ext(file.getName()));
    }

    /** Returns null for a type it cannot read. */
    public static String docToDORXml(File file, String ext) throws Exception {
        String text = docToText(file, ext);
        if (text == null) return null;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DORM-DOCUMENT-BODY>");
        sb.append("<DORM-EXT>").append(xml(ext)).append("</DORM-EXT><DORM-PATH>").append(xml(file.getPath())).append("</DORM-PATH>\n");
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() > 0) sb.append("<DORM-TEXT>").append(i + 1).append(' ').append(xml(line)).append("</DORM-TEXT>\n");
        }
        return sb.append("</DORM-DOCUMENT-BODY>").toString();
    }

    private static String docToText(File file, String ext) throws Exception {
        ext = ext == null ? "" : ext.toLowerCase();
        if (!TEXT.contains(ext) && !MARKUP.contains(ext)) return null;
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.isSupported("MS949") ? Charset.forName("MS949") : StandardCharsets.ISO_8859_1);
        }
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        return MARKUP.contains(ext) ? new HtmlFilter().filterHtml(text) : text;
    }

    private static String ext(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static String xml(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c >= 0x20 || c == '\t') sb.append(c);
        }
        return sb.toString();
    }
}
