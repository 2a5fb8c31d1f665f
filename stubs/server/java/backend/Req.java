/*
 * Part of the backend stand-in: one request, with its form fields and session.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one request's form from the URL query, then from either the multipart text fields or a
 * urlencoded body, which is kept undecoded when its Content-Type is exactly RAW_FORM; a later
 * field of the same name replaces an earlier one. The session comes from the JSESSIONID cookie,
 * and user refuses the call when that session has no user.
 */
public class Req {

    /** The content type of the bodies the app builds by hand without URL-encoding them. */
    private static final String RAW_FORM = "application/x-www-form-urlencoded;charset=utf-8";

    public final Backend backend;
    public final String body;
    public final Map<String, String> form = new LinkedHashMap<>();
    private final HttpExchange exchange;
    private final Backend.Session session;

    Req(Backend backend, HttpExchange exchange) throws IOException {
        this.backend = backend;
        this.exchange = exchange;
        this.body = new String(Backend.read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String id = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                    id = pair[1];
                }
            }
        }
        this.session = backend.session(id);
        boolean raw = RAW_FORM.equals(exchange.getRequestHeaders().getFirst("Content-Type"));
        String query = exchange.getRequestURI().getRawQuery();
        parse(query, false);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parts(type.substring(type.indexOf("boundary=") + 9));
        } else {
            parse(body, raw);
        }
    }

    /** The text fields of a multipart/form-data body. */
    private void parts(String boundary) {
        for (String part : body.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split > 0 && name > 0 && name < split) {
                String value = part.substring(split + 4);
                form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
    }

    private void parse(String text, boolean raw) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            form.put(raw ? kv[0] : URLDecoder.decode(kv[0], "UTF-8"), raw ? value : URLDecoder.decode(value, "UTF-8"));
        }
    }

    boolean csrfValid() {
        return session.csrfToken.equals(exchange.getRequestHeaders().getFirst("X-CSRF-TOKEN"));
    }

    public Backend.Session session() {
        return session;
    }

    /** The signed-in user; refuses the call when nobody is signed in on this session. */
    public JsonObject user() {
        JsonObject user = session.user;
        if (user == null) {
            throw new Backend.Refusal("请先登录");
        }
        return user;
    }

    public long userId() {
        return user().get("userId").getAsLong();
    }

    /** A form field, or "" when it was not sent. */
    public String param(String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    /** A numeric form field, or the default when it was not sent or is empty. */
    public long num(String name, long otherwise) {
        String value = param(name).trim();
        return value.isEmpty() || value.equals("null") ? otherwise : Long.parseLong(value);
    }
}
