// Small stand-in for the HTML text filter (com.fentario.htmlfilter), written from its callers.
package com.fentario.htmlfilter;

import com.syrovia.util.HtmlTagRemover;

/** Strips tags (hands on to HtmlTagRemover) and decodes the common entities. */
public class HtmlFilter {
    public String filterHtml(String html) {
        if (html == null) return null;
        String text;
        try {
            text = new HtmlTagRemover().removeInsignificanceTag(html);
        } catch (Exception e) {
            text = html.replaceAll("<[^>]*>", " ");
        }
        return text.replace((char) 24, ' ').replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
