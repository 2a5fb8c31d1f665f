package com.valmezo.itmooc.itmoocandroid.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain-text views of HTML stored by the web editor. A null input gives "".
 */
public class HtmlUtil {

    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
    private static final Pattern COMMENT = Pattern.compile("<!--[\\s\\S]*?-->");
    // The optional backslash also takes the "<\/p>" form that some JSON writers produce.
    private static final Pattern TAG = Pattern.compile("<\\\\?/?[a-zA-Z][^<>]*>");
    private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);");

    private static String stripTags(String html) {
        String text = SCRIPT.matcher(html).replaceAll("");
        text = STYLE.matcher(text).replaceAll("");
        text = COMMENT.matcher(text).replaceAll("");
        return TAG.matcher(text).replaceAll("");
    }

    /**
     * Drops tags and decodes &amp;nbsp;, &amp;lt;, &amp;gt;, &amp;#39; and &amp;amp;. The study
     * screen runs a whole JSON reply through this method before parsing it, so nothing here may
     * break JSON: &amp;quot; stays encoded and no line breaks are added (org.json refuses raw line
     * breaks inside strings). Plain text passes unchanged apart from the outer whitespace, which
     * is trimmed.
     */
    public static String getTextFromHtml(String html) {
        if (html == null) {
            return "";
        }
        String text = stripTags(html);
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&#39;", "'")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
        return text.trim();
    }

    /**
     * Removes script and style blocks, comments and every tag, then trims. Entities are kept.
     */
    public static String delHTMLTag(String html) {
        if (html == null) {
            return "";
        }
        return stripTags(html).trim();
    }

    /**
     * Decodes HTML entities (named ones for quotes, brackets, ampersand and space, and numeric
     * ones) without touching tags, so text saved with &amp;quot; shows its quotes again.
     */
    public static String htmlDecode(String str) {
        if (str == null) {
            return "";
        }
        String text = str.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&apos;", "'");
        Matcher m = NUMERIC_ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String num = m.group(1);
            String decoded;
            try {
                int cp = num.charAt(0) == 'x' || num.charAt(0) == 'X'
                        ? Integer.parseInt(num.substring(1), 16)
                        : Integer.parseInt(num);
                decoded = new String(Character.toChars(cp));
            } catch (IllegalArgumentException e) {
                decoded = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(decoded));
        }
        m.appendTail(sb);
        // &amp; last, so "&amp;lt;" becomes the text "&lt;" and not "<".
        return sb.toString().replace("&amp;", "&");
    }
}
