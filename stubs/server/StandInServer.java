// Stand-in for the app's backend server (main.php / api.php form-post API, also the location server).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vellario.android.famy.global.Crypto;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers the API names ServerApi sends, keeping real state (members, groups, locations, items,
 * messages, ...) in one JSON document that is loaded from and saved to the data file when given.
 * Times in replies are Unix seconds; encrypted fields use the app's own Crypto class.
 */
public class StandInServer {
    static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";           // cert_key, phone, token/email; replies' *_crypto
    static final String[] LOC_KEYS = {"CRYPTO_KEY_PLACEHOLDER", "CHANGE_ME_CRYPTO_KEY", "YOUR_ENCRYPTION_KEY", "tmvkzhtkeoqkr", KEY};
    static final long CLOCK_SKEW = 600;                                  // seconds a phone's clock may differ before it is "wrong"
    static final String[] TABLES = {"members", "groups", "items", "charges", "locations", "requests", "messages",
            "pushes", "socials", "replies", "geofences", "settings", "saves", "reports", "inquiries"};

    interface Handler { Object run(Map<String, String> p) throws Exception; }

    final Map<String, Handler> api = new HashMap<>();
    final JSONObject catalogue;
    final String dataFile;
    JSONObject db;
    HttpServer http;

    public static void main(String[] args) throws Exception {
        StandInServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("stand-in server on http://127.0.0.1:" + s.port() + "/main.php");
    }

    public static StandInServer start(int port, String dataFile) throws Exception {
        StandInServer s = new StandInServer(dataFile);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.createContext("/famy_popup_event.php", s::eventPage);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The msn of the newest push queued for this member (what the push service would deliver), or 0. */
    public synchronized int lastPushTo(int usn) throws Exception {
        int msn = 0;
        for (JSONObject o : each(table("messages"))) if (o.getInt("to_usn") == usn) msn = o.getInt("msn");
        return msn;
    }

    StandInServer(String dataFile) throws Exception {
        this.dataFile = dataFile;
        Path cataloguePath = Paths.get("stubs/server/catalogue.json");
        if (Files.exists(cataloguePath)) catalogue = new JSONObject(new String(Files.readAllBytes(cataloguePath), StandardCharsets.UTF_8));
        else try (InputStream in = StandInServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        db = dataFile != null && Files.exists(Paths.get(dataFile))
                ? new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)) : new JSONObject();
        for (String t : TABLES) if (!db.has(t)) db.put(t, t.equals("members") || t.equals("groups") ? new JSONObject() : new JSONArray());
        if (!db.has("seq")) db.put("seq", 100);
        register();
    }

    // ---------------------------------------------------------------- transport

    void serve(HttpExchange ex) {
        String reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = ct != null && ct.startsWith("multipart/form-data")
                    ? multipart(body, ct.substring(ct.indexOf("boundary=") + 9)) : form(new String(body, StandardCharsets.UTF_8));
            for (Map.Entry<String, String> q : form(ex.getRequestURI().getRawQuery()).entrySet()) p.putIfAbsent(q.getKey(), q.getValue());
            Handler h = api.get(p.get("api"));
            synchronized (this) {
                Object r = h == null ? "ERROR" : h.run(p);
                reply = r.toString();
                if (h != null) save();
            }
        } catch (Exception e) {
            reply = "ERROR";
        }
        try {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) {
        }
    }

    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** The app's multipart body: parts split by "--boundary"; file parts keep only their file name. */
    static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> m = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (h < 0 || n < 0 || n > h) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            int f = part.indexOf("filename=\"");
            String value = f >= 0 && f < h ? part.substring(f + 10, part.indexOf('"', f + 10))
                    : part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            m.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return m;
    }

    void save() throws Exception {
        if (dataFile != null) Files.write(Paths.get(dataFile), db.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    static long now() { return System.currentTimeMillis() / 1000L; }

    int next() throws Exception { int n = db.getInt("seq") + 1; db.put("seq", n); return n; }

    static int intParam(Map<String, String> p, String k) {
        try { return (int) Double.parseDouble(p.get(k).trim()); } catch (Exception e) { return 0; }
    }

    static String param(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

    static JSONObject ok(Object... kv) throws Exception {
        JSONObject o = new JSONObject().put("result", "OK").put("code", "OK").put("message", "");
        for (int n = 0; n < kv.length; n += 2) o.put((String) kv[n], kv[n + 1]);
        return o;
    }

    static JSONObject fail(String code) throws Exception { return ok("result", "NO", "code", code, "message", code); }

    static JSONObject row(JSONArray a, String k, long v) throws Exception {
        for (int n = 0; n < a.length(); n++) if (a.getJSONObject(n).optLong(k) == v) return a.getJSONObject(n);
        return null;
    }

    static JSONArray filter(JSONArray a, String k, long v) throws Exception {
        JSONArray r = new JSONArray();
        for (int n = 0; n < a.length(); n++) if (a.getJSONObject(n).optLong(k) == v) r.put(a.getJSONObject(n));
        return r;
    }

    static Iterable<JSONObject> each(JSONArray a) throws Exception {
        java.util.List<JSONObject> r = new java.util.ArrayList<>();
        for (int n = 0; n < a.length(); n++) r.add(a.getJSONObject(n));
        return r;
    }

    JSONObject member(int usn) throws Exception { return db.getJSONObject("members").optJSONObject("" + usn); }

    JSONObject group(int sn) throws Exception { return db.getJSONObject("groups").optJSONObject("" + sn); }

    /** Decrypts with whichever of the app's key strings the field was encrypted with. */
    static String dec(String text, String... keys) {
        for (String k : keys) try {
            String r = Crypto.decrypt(k, text);
            if (r != null && !r.isEmpty() && r.indexOf('\uFFFD') < 0) return r; // a wrong key gives "" or, rarely, garbage
        } catch (Exception ignored) {
        }
        return "";
    }

    static String enc(String text) throws Exception { return text.isEmpty() ? "" : Crypto.encrypt(KEY, text); }

    JSONObject newMember(String aid, String type, String name) throws Exception {
        int usn = next();
        JSONObject m = new JSONObject().put("usn", usn).put("aid", aid).put("type", type).put("name", name)
                .put("phone", "").put("user_id", "").put("pin_code", String.valueOf(100000 + usn)).put("reg_date", now())
                .put("last_login", now()).put("balance", catalogue.optInt("start_balance")).put("location_interval", 300)
                .put("location_enable", "Y").put("ble_sn", 0).put("ble_type", "").put("password", "").put("sos_phone", "")
                .put("lost_status", 0).put("battery", 0).put("version", "").put("version_code", 0).put("token", "")
                .put("country", "").put("last", "").put("last_accuracy", 0).put("last_in", 0).put("last_out", 0);
        db.getJSONObject("members").put("" + usn, m);
        return m;
    }

    /** Every key any member reply is read with (my_info, family_info, get_member_info, ...). */
    JSONObject memberJson(JSONObject m, JSONObject g) throws Exception {
        int usn = m.getInt("usn");
        JSONObject gm = g == null ? null : row(g.getJSONArray("members"), "usn", usn);
        boolean gper = "GPER".equals(m.optString("ble_type"));
        return new JSONObject().put("last_location_crypto", enc(m.optString("last"))).put("platform", "Android")
                .put("app_info", m.optString("app_info")).put("partner_sn", 0).put("partner_type", "").put("object_status", 0)
                .put("type", m.optString("type")).put("usn", usn).put("group_sn", g == null ? 0 : g.getInt("group_sn"))
                .put("mode", gm == null ? 1 : gm.getInt("mode")).put("invite_usn", gm == null ? 0 : gm.getInt("invite_usn"))
                .put("reg_id", m.optString("reg_id")).put("valid_date", validity(m)).put("phone", m.optString("phone")).put("phone_global", m.optString("phone"))
                .put("user_id", m.optString("user_id")).put("global_number", m.optString("phone")).put("name", m.optString("name"))
                .put("profile", "").put("sex", "").put("birth", 0).put("status", gm == null ? "C" : gm.getString("status"))
                .put("password", m.optString("password")).put("image_name", m.optString("image_name")).put("path", m.optString("path"))
                .put("reg_date", m.getLong("reg_date")).put("last_login", m.getLong("last_login"))
                .put("last_accuracy", m.optDouble("last_accuracy", 0)).put("last_location_in_date", m.optLong("last_in"))
                .put("last_location_out_date", m.optLong("last_out")).put("location_check_date", m.optLong("last_in"))
                .put("location_interval", m.getInt("location_interval")).put("premium_remain", 0)
                .put("version_code", m.optInt("version_code")).put("version", m.optString("version"))
                .put("geofence", filter(table("geofences"), "group_usn", usn).length()).put("pin_code", m.optString("pin_code"))
                .put("lost_status", m.optInt("lost_status")).put("sos_phone", m.optString("sos_phone")).put("device_settings", "")
                .put("battery", m.optInt("battery")).put("ble_sn", m.optInt("ble_sn")).put("ble_type", m.optString("ble_type"))
                .put("device_status", now() - m.optLong("report_date") <= catalogue.getJSONObject("settings").getLong("location_update_error_min_time") / 1000 ? "Y" : "N")
                .put("location_status", m.optString("location_status", m.optString("last").isEmpty() ? "N" : "Y"))
                .put("time_status", m.optString("time_status", "Y")).put("location_realtime", "N").put("location_enable", m.optString("location_enable"))
                .put("provision_valid_date", "" + (gper ? validUntil(usn, "GPER") * 1000 : 0))
                .put("provision_status", gper && validUntil(usn, "GPER") > now() ? "OK" : "NO")
                .put("service_stop", m.optString("service_stop")).put("service_stop_cancel", m.optString("service_stop_cancel"))
                .put("service_stop2", m.optString("service_stop2")).put("service_stop2_cancel", m.optString("service_stop2_cancel"))
                .put("service_cancel", m.optString("service_cancel"));
    }

    /** Groups the member is in (status C) or invited to (status R), with the keys get_group_list is read with. */
    JSONArray groupsOf(int usn) throws Exception {
        JSONArray r = new JSONArray();
        for (Iterator<String> it = db.getJSONObject("groups").keys(); it.hasNext(); ) {
            JSONObject g = db.getJSONObject("groups").getJSONObject(it.next());
            JSONObject me = row(g.getJSONArray("members"), "usn", usn);
            if (me == null) continue;
            JSONObject master = member(g.getInt("master_usn"));
            JSONArray mi = new JSONArray();
            for (int n = 0; n < table("items").length(); n++) {
                JSONObject item = table("items").getJSONObject(n);
                if (item.getInt("group_sn") == g.getInt("group_sn")) mi.put(new JSONObject().put("usn", item.getInt("group_usn")).put("buy_sn", item.getInt("bsn")).put("valid_date", item.getLong("valid_date")));
            }
            r.put(new JSONObject().put("member_item", mi).put("group_sn", g.getInt("group_sn")).put("group_name", g.getString("group_name"))
                    .put("mode", me.getInt("mode")).put("status", me.getString("status")).put("invite_usn", me.getInt("invite_usn"))
                    .put("master_usn", g.getInt("master_usn")).put("master_phone", master.optString("phone"))
                    .put("master_name", master.optString("name")).put("master_image", master.optString("image_name"))
                    .put("max_member", catalogue.getJSONObject("settings").getInt("max_family_member_size")));
        }
        return r;
    }

    JSONArray familyOf(String groups) throws Exception {
        JSONArray r = new JSONArray();
        for (String sn : groups.split("/")) {
            JSONObject g = sn.trim().isEmpty() ? null : group(Integer.parseInt(sn.trim()));
            if (g == null) continue;
            JSONArray ms = g.getJSONArray("members");
            for (int n = 0; n < ms.length(); n++) r.put(memberJson(member(ms.getJSONObject(n).getInt("usn")), g));
        }
        return r;
    }

    /** A phone's account holds from its registration on, without end; a device's runs with its tracker ticket or subscription. */
    long validity(JSONObject m) throws Exception {
        return m.optString("ble_type").isEmpty() ? m.getLong("reg_date") : validUntil(m.getInt("usn"), "GPER");
    }

    long validUntil(int usn, String typePart) throws Exception {
        long v = 0;
        for (int n = 0; n < table("items").length(); n++) {
            JSONObject it = table("items").getJSONObject(n);
            if ((it.getInt("usn") == usn || it.getInt("group_usn") == usn) && it.getString("item_type").contains(typePart)) v = Math.max(v, it.getLong("valid_date"));
        }
        return v;
    }

    JSONArray itemsOf(int usn) throws Exception {
        JSONArray r = new JSONArray();
        for (int n = 0; n < table("items").length(); n++) {
            JSONObject it = table("items").getJSONObject(n);
            if (it.getInt("usn") == usn) r.put(new JSONObject(it.toString()).put("expire", it.getLong("valid_date") < now() ? "Y" : "N"));
        }
        return r;
    }

    JSONObject goods(int sn) throws Exception {
        return row(catalogue.getJSONArray("goods"), "goods_sn", sn);
    }

    /** A heart purchase: a held item (bsn = buy_sn) is extended, else the goods is added as a new item. */
    JSONObject buy(Map<String, String> p, JSONObject goods) throws Exception {
        int usn = intParam(p, "usn");
        JSONObject m = member(usn);
        if (m == null) return fail("NO_MEMBER");
        JSONObject held = row(table("items"), "bsn", intParam(p, "buy_sn"));
        if (held != null && held.getInt("usn") != usn) held = null;
        if (goods == null && held != null) goods = goods(held.getInt("goods_sn"));
        if (goods == null) return fail("NO_GOODS");
        int price = goods.getInt("price");
        if (m.getInt("balance") < price) return fail("LOW_HEART");
        m.put("balance", m.getInt("balance") - price);
        long days = goods.getInt("valid_day") * 86400L;
        if (held != null) {
            held.put("valid_date", Math.max(held.getLong("valid_date"), now()) + days).put("auto_rebuy", "Y".equals(param(p, "auto_rebuy")) ? "Y" : held.getString("auto_rebuy"));
        } else {
            JSONObject g = group(intParam(p, "group_sn"));
            held = new JSONObject().put("bsn", next()).put("usn", usn).put("group_sn", intParam(p, "group_sn"))
                    .put("group_name", g == null ? "" : g.getString("group_name")).put("group_usn", intParam(p, "group_usn"))
                    .put("goods_sn", goods.getInt("goods_sn")).put("goods_type", "SHOP_NORMAL").put("price", price).put("valid_day", goods.getInt("valid_day"))
                    .put("item_sn", goods.getInt("item_sn")).put("item_name", goods.getString("item_name"))
                    .put("item_desc", goods.getString("item_desc")).put("item_type", goods.getString("item_type"))
                    .put("buy_type", "HEART").put("buy_date", now()).put("valid_date", now() + days)
                    .put("extra_var_1", param(p, "message")).put("extra_var_2", param(p, "time_start")).put("extra_var_3", param(p, "time_end"))
                    .put("extra_var_4", param(p, "interval")).put("extra_var_5", param(p, "weekday")).put("extra_var_6", "")
                    .put("rebuy", "Y").put("auto_rebuy", "Y".equals(param(p, "auto_rebuy")) ? "Y" : "N");
            table("items").put(held);
        }
        table("charges").put(new JSONObject().put("usn", usn).put("amount", -price).put("payment", "HEART")
                .put("balance", m.getInt("balance")).put("reg_date", now()).put("charge_type", "USE"));
        if (intParam(p, "group_usn") > 0) setting(intParam(p, "group_sn"), intParam(p, "group_usn"), goods.getString("item_type"), held.getLong("valid_date"), param(p, "message"));
        return ok("buy_sn", held.getInt("bsn"));
    }

    void setting(int groupSn, int groupUsn, String type, long valid, String v1) throws Exception {
        table("settings").put(new JSONObject().put("group_sn", groupSn).put("group_usn", groupUsn).put("setting_type", type)
                .put("valid_date", valid).put("reg_date", now()).put("value_1", v1).put("value_2", "").put("value_3", "")
                .put("value_4", "").put("value_5", ""));
    }

    /**
     * Records a message to another phone (the app reads it back by get_message_info) and queues its push, the JSON the app's
     * getMessageInfo reads, for the member's registration id: the sender's last location, mode the receiver's in the group.
     */
    int push(int from, int to, int groupSn, int type, String message, String attach) throws Exception {
        int msn = next();
        table("messages").put(new JSONObject().put("msn", msn).put("usn", from).put("to_usn", to).put("group_sn", groupSn)
                .put("type", type).put("message", message).put("attach_name", attach).put("reg_date", now()).put("read", false));
        JSONObject f = member(from), m = member(to), g = group(groupSn);
        JSONObject gm = g == null ? null : row(g.getJSONArray("members"), "usn", to);
        if (f == null || m == null || m.optString("reg_id").isEmpty()) return msn;
        String[] last = f.optString("last").split("/");
        String datePattern = "yyyyMMddHHmmss";
        JSONObject data = new JSONObject().put("message", message).put("message_type", type).put("group_sn", groupSn).put("usn", from)
                .put("to_usn", to).put("action_usn", from).put("name", f.optString("name")).put("to_name", m.optString("name"))
                .put("phone", f.optString("phone")).put("to_phone", m.optString("phone")).put("message_notify", "")
                .put("reg_date", new java.text.SimpleDateFormat(datePattern).format(new java.util.Date())).put("img_name", f.optString("image_name"))
                .put("attach_name", attach).put("latitude", last.length < 3 ? 0 : Double.parseDouble(last[0]))
                .put("longtitude", last.length < 3 ? 0 : Double.parseDouble(last[1])).put("accuracy", f.optDouble("last_accuracy", 0))
                .put("location_crypto", enc(f.optString("last")))
                .put("location_date", last.length < 3 ? "" : new java.text.SimpleDateFormat(datePattern).format(new java.util.Date(Long.parseLong(last[2]) * 1000)))
                .put("mode", gm == null ? 0 : gm.getInt("mode")).put("message_response", "").put("link", "").put("link_name", "");
        table("pushes").put(new JSONObject().put("reg_id", m.getString("reg_id")).put("message", data.toString()));
        return msn;
    }

    /** Stores a reported location "lat/lon/ts" (ts seconds or ms) as the member's last location and in its log. */
    void report(JSONObject m, String plain, double acc, long in, long out, int battery) throws Exception {
        String[] f = plain.split("/");
        if (f.length < 3) return;
        long ts = Long.parseLong(f[2].trim().split("\\.")[0]);
        if (ts > 100000000000L) ts /= 1000;
        // the same fix sent again (waiting in the phone's list and as its current fix) is kept once
        if ((f[0] + "/" + f[1] + "/" + ts).equals(m.optString("last"))) return;
        m.put("last", f[0] + "/" + f[1] + "/" + ts).put("last_accuracy", acc).put("last_in", in > 0 ? in : ts).put("last_out", out).put("battery", battery);
        table("locations").put(new JSONObject().put("usn", m.getInt("usn")).put("crypto", f[0] + "/" + f[1] + "/" + ts).put("accuracy", acc)
                .put("in_date", in > 0 ? in : ts).put("out_date", out > 0 ? out : (in > 0 ? in : ts)).put("reg_date", ts).put("log_date", now()).put("poi_info", "").put("battery", battery));
    }

    // ---------------------------------------------------------------- API table

    void register() {
        // ---- login and members
        api.put("login_process3", p -> {
            String[] cert = dec(param(p, "cert_key"), KEY).split("\\|\\|");
            if (cert[0].isEmpty()) return fail("CERT");
            JSONObject m = null;
            for (Iterator<String> it = db.getJSONObject("members").keys(); it.hasNext() && m == null; ) {
                JSONObject c = db.getJSONObject("members").getJSONObject(it.next());
                if (cert[0].equals(c.optString("aid"))) m = c;
            }
            if (m == null) m = newMember(cert[0], "NORMAL", "");
            m.put("last_login", now());
            int usn = m.getInt("usn");
            JSONArray groups = groupsOf(usn), lost = new JSONArray();
            StringBuilder sns = new StringBuilder();
            for (int n = 0; n < groups.length(); n++) if (groups.getJSONObject(n).getString("status").equals("C")) sns.append(groups.getJSONObject(n).getInt("group_sn")).append('/');
            JSONArray fam = familyOf(sns.toString());
            for (int n = 0; n < fam.length(); n++) if (protection(fam.getJSONObject(n)) != null) lost.put(lost(fam.getJSONObject(n)));
            return ok("my_info", memberJson(m, null), "group_info", groups, "family_info", fam, "item_info_have", itemsOf(usn),
                    "item_info_function", new JSONArray(), "item_info_subscription", new JSONArray(), "lost_device_info", lost);
        });
        api.put("get_member_info", p -> {
            JSONObject m = member(intParam(p, "usn"));
            return m == null ? fail("NO_MEMBER") : memberJson(m, group(intParam(p, "group_sn")));
        });
        api.put("get_usn", p -> {
            for (Iterator<String> it = db.getJSONObject("members").keys(); it.hasNext(); ) {
                JSONObject m = db.getJSONObject("members").getJSONObject(it.next());
                if (m.optString("pin_code").equals(param(p, "token"))) return "" + m.getInt("usn");
            }
            return "0";
        });
        api.put("change_password", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null || !m.optString("password").equals(param(p, "user_pwd_prev"))) return fail("PASSWORD").put("usn", 0);
            m.put("password", param(p, "user_pwd_new"));
            return ok("usn", intParam(p, "usn"));
        });
        api.put("get_server_token", p -> {
            String tok = Crypto.encrypt(KEY, param(p, "usn") + "/" + param(p, "type") + "/" + now());
            JSONObject m = member(intParam(p, "usn"));
            if (m != null) m.put("token", tok);
            return ok("token", tok);
        });
        api.put("get_server_hash", p -> ok("message", Integer.toHexString(param(p, "message").hashCode())));

        // ---- family groups
        api.put("get_group_list", p -> groupsOf(intParam(p, "usn")));
        api.put("get_family_list", p -> familyOf(param(p, "group")));
        api.put("request_member_count", p -> {
            JSONObject g = group(intParam(p, "group_sn"));
            return ok("member_count", g == null ? 0 : g.getJSONArray("members").length());
        });
        api.put("set_family_add3", p -> {
            named(p);
            JSONObject to = null;
            for (Iterator<String> it = db.getJSONObject("members").keys(); it.hasNext() && to == null; ) {
                JSONObject c = db.getJSONObject("members").getJSONObject(it.next());
                if (c.optString("pin_code").equals(param(p, "to_pincode"))) to = c;
            }
            if (to == null) return fail("NO_MEMBER").put("status", "NO_MEMBER").put("usn", 0).put("phone", "").put("sms_message", "");
            JSONObject g = group(intParam(p, "group_sn"));
            if (g == null) g = newGroup(intParam(p, "usn"), param(p, "group_name"));
            if (row(g.getJSONArray("members"), "usn", to.getInt("usn")) != null) return fail("ALREADY").put("status", "ALREADY").put("usn", to.getInt("usn")).put("phone", to.optString("phone")).put("sms_message", "");
            g.getJSONArray("members").put(new JSONObject().put("usn", to.getInt("usn")).put("mode", 1).put("status", "R").put("invite_usn", intParam(p, "usn")).put("invite_date", now()));
            push(intParam(p, "usn"), to.getInt("usn"), g.getInt("group_sn"), 11001, param(p, "name"), "");
            return ok("status", "OK", "usn", to.getInt("usn"), "phone", to.optString("phone"), "sms_message", "", "group_sn", g.getInt("group_sn"));
        });
        api.put("set_family_accept", p -> answer(named(p), "C"));
        api.put("response_family_accept_auto", p -> answer(p, "Y".equals(param(p, "status")) || "C".equals(param(p, "status")) ? "C" : "X"));
        api.put("request_family_out3", p -> {
            JSONObject g = group(intParam(p, "group_sn"));
            if (g == null) return fail("NO_GROUP");
            JSONArray ms = g.getJSONArray("members");
            for (int n = ms.length() - 1; n >= 0; n--) if (ms.getJSONObject(n).getInt("usn") == intParam(p, "usn")) ms.remove(n);
            if (ms.length() == 0) db.getJSONObject("groups").remove("" + g.getInt("group_sn"));
            return ok();
        });
        api.put("set_group_name", p -> {
            named(p);
            // group 0: the app names a new family
            if (intParam(p, "group_sn") == 0) return ok("group_sn", newGroup(intParam(p, "usn"), param(p, "group_name")).getInt("group_sn"));
            JSONObject g = group(intParam(p, "group_sn"));
            if (g == null) return fail("NO_GROUP");
            g.put("group_name", param(p, "group_name"));
            return ok();
        });
        api.put("set_family_add_ble", this::addDevice);
        api.put("set_family_add_gper", this::addDevice);
        api.put("set_device_ble_sn", p -> {
            JSONObject m = device(intParam(p, "ble_sn"));
            if (m == null) return fail("NO_DEVICE");
            m.put("aid", param(p, "device_id"));
            return ok();
        });
        api.put("get_device_info2", p -> {
            JSONArray r = new JSONArray();
            for (String sn : param(p, "ble_sn").split("/")) {
                JSONObject m = sn.trim().isEmpty() ? null : device(Integer.parseInt(sn.trim()));
                if (m != null) { JSONObject j = memberJson(m, null); j.put("ble_sn", sn.trim()); r.put(j); }
            }
            return r;
        });
        api.put("get_device_provision_log", p -> {
            JSONObject m = device(intParam(p, "ble_sn"));
            return new JSONArray(m == null ? "[]" : "[" + memberJson(m, null) + "]");
        });
        api.put("get_ble_device_info", p -> {
            JSONObject m = p.containsKey("bsn") ? device(intParam(p, "bsn")) : member(intParam(p, "usn"));
            if (m == null) return fail("NO_DEVICE");
            return ok("bsn", m.optInt("ble_sn"), "name", m.optString("name"), "type", m.optString("ble_type"),
                    "password", m.optString("password"), "group_count", groupsOf(m.getInt("usn")).length(), "own_usn", m.optInt("own_usn"));
        });
        api.put("get_device_lost_list", p -> {
            JSONArray r = new JSONArray(), fam = familyOf(param(p, "group"));
            for (int n = 0; n < fam.length(); n++) if (protection(fam.getJSONObject(n)) != null) r.put(lost(fam.getJSONObject(n)));
            return r;
        });
        api.put("send_request_lost_device", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null) return fail("NO_MEMBER");
            m.put("lost_status", 1);
            for (JSONObject o : each(groupsOf(intParam(p, "usn")))) for (JSONObject gm : each(group(o.getInt("group_sn")).getJSONArray("members")))
                if (gm.getInt("usn") != intParam(p, "usn")) push(intParam(p, "usn"), gm.getInt("usn"), o.getInt("group_sn"), 18002, param(p, "message"), "");
            return ok();
        });

        // ---- locations
        api.put("set_location_info", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null) return fail("NO_MEMBER");
            if (!param(p, "version_code").isEmpty()) m.put("version_code", intParam(p, "version_code"));
            int bat = intParam(p, "battery");
            String list = param(p, "location_list");
            if (list.startsWith("[")) for (JSONObject l : each(new JSONArray(list))) {
                report(m, dec(l.getString("LocationCrypto"), LOC_KEYS), l.optDouble("Accuracy", 0), l.optLong("InDate") / (l.optLong("InDate") > 100000000000L ? 1000 : 1), l.optLong("OutDate") / (l.optLong("OutDate") > 100000000000L ? 1000 : 1), l.optInt("Battery"));
            }
            if (!param(p, "last_location_crypto").isEmpty()) report(m, dec(param(p, "last_location_crypto"), LOC_KEYS), intParam(p, "last_accuracy"), intParam(p, "last_in_date"), intParam(p, "last_out_date"), bat);
            if (!param(p, "current_location_crypto").isEmpty()) report(m, dec(param(p, "current_location_crypto"), LOC_KEYS), Double.parseDouble(param(p, "current_accuracy")), intParam(p, "current_reg_date"), 0, bat);
            m.put("battery", bat);
            // the phone's status from this report: it reports (device on), its providers (location), and its clock,
            // which is wrong when it differs from this server's or lies behind the time of the fix it sends
            long clock = Long.parseLong("0" + param(p, "user_date").trim()) / 1000;
            m.put("report_date", now()).put("location_status", "ON".equals(param(p, "location_status")) ? "Y" : "N")
                    .put("time_status", Math.abs(clock - now()) <= CLOCK_SKEW && intParam(p, "current_reg_date") <= clock + CLOCK_SKEW ? "Y" : "N");
            // location requests waiting for this member are answered by this report
            for (JSONObject o : each(table("requests"))) if (o.getInt("to_usn") == m.getInt("usn")) o.put("answered", now());
            return ok();
        });
        api.put("response_location", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null) return fail("NO_MEMBER");
            report(m, dec(param(p, "location_crypto"), LOC_KEYS), Double.parseDouble(param(p, "accuracy").isEmpty() ? "0" : param(p, "accuracy")), 0, 0, m.optInt("battery"));
            push(intParam(p, "usn"), intParam(p, "to_usn"), intParam(p, "group_sn"), 14001, param(p, "message"), "");
            return ok();
        });
        api.put("get_member_location", p -> {
            JSONObject to = member(intParam(p, "to_usn"));
            if (to == null) return fail("NO_MEMBER").put("mode", 0).put("from_date", 0).put("to_date", 0).put("location_list", new JSONArray()).put("last_location_crypto", "").put("accuracy", 0).put("location_date", 0);
            table("requests").put(new JSONObject().put("usn", intParam(p, "usn")).put("to_usn", intParam(p, "to_usn")).put("group_sn", intParam(p, "group_sn")).put("type", param(p, "type")).put("reg_date", now()));
            push(intParam(p, "usn"), intParam(p, "to_usn"), intParam(p, "group_sn"), 13001, param(p, "name"), "");
            long from = Math.max(intParam(p, "last_request"), now() - Math.max(1, intParam(p, "days")) * 86400L);
            JSONArray list = new JSONArray();
            for (JSONObject l : each(filter(table("locations"), "usn", intParam(p, "to_usn")))) {
                if (l.getLong("reg_date") >= from) list.put(new JSONObject(l.toString()).put("crypto", enc(l.getString("crypto"))));
            }
            String last = to.optString("last");
            return ok("mode", list.length() > 0 ? 0 : 1, "from_date", from, "to_date", now(), "location_list", list, "last_location_crypto", enc(last),
                    "accuracy", to.optDouble("last_accuracy", 0), "location_date", last.isEmpty() ? 0 : Long.parseLong(last.split("/")[2]));
        });
        api.put("set_location_interval", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null) return fail("NO_MEMBER");
            m.put("location_interval", intParam(p, "interval"));
            return ok();
        });
        api.put("get_poi_list", p -> catalogue.getJSONArray("pois"));

        // ---- messages
        api.put("message_send", p -> {
            for (String to : param(p, "to_usn").split(",")) if (!to.trim().isEmpty())
                push(intParam(p, "usn"), Integer.parseInt(to.trim()), intParam(p, "group_sn"), intParam(p, "message_type"), param(p, "message"), param(p, "attach_origin"));
            return ok();
        });
        // a member's location notice for another (the watching member's push service lists it)
        api.put("request_notify_location", p -> {
            push(intParam(p, "usn"), intParam(p, "to_usn"), intParam(p, "group_sn"), 50002, "", "");
            return ok();
        });
        api.put("update_member_device", p -> {
            JSONObject m = member(intParam(p, "usn"));
            String regId = dec(param(p, "token"), KEY);
            if (m == null || regId.isEmpty()) return fail("NO_MEMBER");
            m.put("reg_id", regId);
            return ok();
        });
        // the push host: hands over (and drops) the pushes queued for a registration id
        api.put("gcm_receive", p -> {
            // Here the phone fetches its queued pushes with this call; Google's push service sends
            // each message to the device itself.
            JSONArray r = new JSONArray(), q = table("pushes");
            for (int n = 0; n < q.length(); n++) if (q.getJSONObject(n).getString("reg_id").equals(param(p, "reg_id"))) r.put(q.getJSONObject(n).getString("message"));
            for (int n = q.length() - 1; n >= 0; n--) if (q.getJSONObject(n).getString("reg_id").equals(param(p, "reg_id"))) q.remove(n);
            return r;
        });
        api.put("get_message_info", p -> {
            JSONObject m = row(table("messages"), "msn", intParam(p, "msn"));
            if (m == null) return fail("NO_MESSAGE");
            m.put("read", true);
            return new JSONObject(m.toString());
        });
        api.put("send_inquiry_message", p -> {
            table("inquiries").put(new JSONObject().put("usn", intParam(p, "member_sn")).put("group_sn", intParam(p, "group_sn")).put("message", param(p, "name")).put("reg_date", now()));
            return ok();
        });
        api.put("send_customer_report", p -> {
            table("reports").put(new JSONObject(p).put("reg_date", now()));
            return ok();
        });
        api.put("set_report_server", api.get("send_customer_report"));
        api.put("set_event_item", p -> ok());

        // ---- hearts, goods and items
        api.put("get_member_balance", p -> {
            JSONObject m = member(intParam(p, "usn"));
            return m == null ? fail("NO_MEMBER").put("balance", 0) : ok("balance", m.getInt("balance"));
        });
        api.put("get_member_charge", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject o : each(filter(table("charges"), "usn", intParam(p, "usn"))))
                if (param(p, "charge_type").isEmpty() || param(p, "charge_type").equals(o.getString("charge_type"))) r.put(o);
            return r;
        });
        api.put("get_charge_product", p -> catalogue.getJSONArray("charge_products"));
        api.put("get_goods_list", p -> catalogue.getJSONArray("goods"));
        api.put("send_charge_heart_one", p -> {
            JSONObject m = member(intParam(p, "usn"));
            JSONObject prod = null;
            for (JSONObject o : each(catalogue.getJSONArray("charge_products"))) if (o.getString("billing_id").equals(param(p, "billing_id"))) prod = o;
            if (m == null || prod == null) return fail("NO_PRODUCT");
            // a store-backed server credits an order once
            for (JSONObject o : each(table("charges"))) if (!param(p, "order_id").isEmpty() && o.optString("order_id").equals(param(p, "order_id"))) return fail("ALREADY_CHARGED");
            int add = prod.getInt("amount") + prod.getInt("bonus");
            m.put("balance", m.getInt("balance") + add);
            table("charges").put(new JSONObject().put("usn", m.getInt("usn")).put("amount", add).put("payment", param(p, "payment"))
                    .put("balance", m.getInt("balance")).put("reg_date", now()).put("charge_type", "CHARGE").put("order_id", param(p, "order_id")));
            return ok();
        });
        for (String name : new String[]{"set_buy_geofence_item", "set_buy_gper_ticket_item", "set_buy_location_fake_detect_item",
                "set_buy_location_save_item", "set_buy_remove_ad_item"})
            api.put(name, p -> buy(p, goods(intParam(p, "goods_sn"))));
        for (String name : new String[]{"set_buy_gper_subscription_item2", "set_buy_provision_subscription_item"})
            api.put(name, p -> {
                // a store subscription: the billing stand-in has settled payment; record it as an item
                JSONObject g = goods(intParam(p, "goods_sn"));
                if (g == null) return fail("NO_GOODS");
                JSONObject r = buy(p, new JSONObject(g.toString()).put("price", 0));
                JSONObject it = row(table("items"), "bsn", r.optInt("buy_sn"));
                if (it != null) it.put("buy_type", "SUBSCRIPTION").put("extra_var_6", param(p, "order_id")).put("status", "ACTIVE").put("charge_type", param(p, "charge_type"));
                return r;
            });
        api.put("get_member_item", p -> {
            if (p.containsKey("usn_list")) {
                JSONArray r = new JSONArray();
                JSONArray us = new JSONArray(param(p, "usn_list"));
                for (int n = 0; n < us.length(); n++) for (JSONObject o : each(itemsOf(us.getInt(n)))) r.put(o);
                return r;
            }
            return itemsOf(intParam(p, "usn"));
        });
        api.put("set_modify_item_rebuy", p -> {
            JSONObject it = row(table("items"), "bsn", intParam(p, "buy_sn"));
            if (it == null) return fail("NO_ITEM");
            it.put("auto_rebuy", param(p, "auto_rebuy"));
            return ok();
        });
        api.put("set_modify_location_notify_item", p -> {
            JSONObject it = row(table("items"), "bsn", intParam(p, "buy_sn"));
            if (it == null) return fail("NO_ITEM");
            it.put("auto_rebuy", param(p, "auto_rebuy")).put("extra_var_2", param(p, "time_start")).put("extra_var_3", param(p, "time_end"))
                    .put("extra_var_4", param(p, "interval")).put("extra_var_5", param(p, "weekday")).put("extra_var_6", param(p, "is_enable"));
            return ok();
        });
        api.put("get_auto_rebuy", p -> {
            JSONObject m = device(intParam(p, "ble_sn"));
            JSONObject it = null;
            if (m != null) for (JSONObject o : each(itemsOf(m.getInt("usn")))) if (o.getString("item_type").startsWith("GPER")) it = o;
            return it == null ? ok("result", "NO", "auto_rebuy", "N", "price", 0) : ok("result", "SUCCESS", "auto_rebuy", it.getString("auto_rebuy"), "price", it.getInt("price"));
        });
        api.put("get_is_subscription", p -> {
            JSONObject m = device(intParam(p, "ble_sn"));
            return m != null && validUntil(m.getInt("usn"), "GPER_SUBSCRIPTION") > now() ? ok() : fail("NO");
        });
        api.put("get_subscription_list", p -> {
            int c = 0;
            for (JSONObject it : each(table("items"))) { if (it.getInt("usn") == intParam(p, "usn") && it.getInt("goods_sn") == intParam(p, "goods_sn") && it.getLong("valid_date") > now()) c++; }
            return ok("result", "" + c);
        });
        api.put("get_subscription_status", p -> validUntil(intParam(p, "usn"), "SUBSCRIPTION") > now() ? "SUCESS" : "FAIL");
        api.put("get_subscription_type", p -> {
            JSONObject it = row(table("items"), "bsn", intParam(p, "buy_sn"));
            return it == null ? fail("NO_ITEM").put("charge_type", "").put("status", "") : ok("charge_type", it.optString("charge_type"), "status", it.optString("status"));
        });
        api.put("set_subscription_status", p -> {
            JSONObject it = row(table("items"), "bsn", intParam(p, "buy_sn"));
            if (it != null) it.put("status", "CANCEL").put("auto_rebuy", "N");
            return ok();
        });

        // ---- notices, settings
        api.put("notice_list", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject o : each(catalogue.getJSONArray("notices"))) if (o.getString("board_type").equals(param(p, "menu"))) r.put(o);
            return r;
        });
        api.put("get_server_settings2", p -> {
            JSONObject st = new JSONObject(catalogue.getJSONObject("settings").toString());
            String self = "http://127.0.0.1:" + port();
            for (String k : new String[]{"api_server_addr", "home_url", "location_server_addr", "attach_server_addr"}) if (st.getString(k).isEmpty()) st.put(k, self);
            return st;
        });
        api.put("check_server_status", p -> "OK");
        api.put("get_member_settings", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject st : each(table("settings"))) {
                JSONObject g = group(st.getInt("group_sn"));
                if (st.getInt("group_usn") == intParam(p, "usn") || (g != null && row(g.getJSONArray("members"), "usn", intParam(p, "usn")) != null)) r.put(st);
            }
            return r;
        });

        // ---- social replies
        api.put("set_social_reply", p -> {
            int sn = next();
            table("replies").put(new JSONObject().put("social_sn", intParam(p, "social_sn")).put("reply_sn", sn).put("parent_sn", intParam(p, "reply_sn"))
                    .put("type", param(p, "type")).put("status", "Y").put("app_info", "").put("usn", intParam(p, "usn"))
                    .put("user_name", member(intParam(p, "usn")) == null ? "" : member(intParam(p, "usn")).optString("name"))
                    .put("user_image", "").put("user_path", "").put("message", param(p, "message")).put("reg_date", now()));
            return ok("reply_sn", sn);
        });
        api.put("remove_social_reply", p -> {
            JSONArray rs = table("replies");
            for (int n = 0; n < rs.length(); n++) if (rs.getJSONObject(n).getInt("reply_sn") == intParam(p, "reply_sn")) {
                if (row(rs, "parent_sn", intParam(p, "reply_sn")) != null) { rs.getJSONObject(n).put("status", "D"); return ok("code", "STATUS_UPDATE"); }
                rs.remove(n);
                return ok("code", "DELETE");
            }
            return fail("NO_REPLY");
        });

        // ---- popups and shop
        api.put("set_social_complete", p -> {
            table("socials").put(new JSONObject().put("usn", intParam(p, "usn")).put("social_sn", intParam(p, "social_sn")).put("message", param(p, "message")).put("status", "COMPLETE").put("reg_date", now()));
            return ok();
        });
        // ---- lost-device protection and location-save records (device screens)
        api.put("set_lost_device", p -> {
            JSONObject m = member(intParam(p, "to_usn"));
            if (m == null || protection(memberJson(m, group(intParam(p, "group_sn")))) == null) return fail("NO_PROTECTION");
            m.put("lost_status", intParam(p, "action"));
            push(intParam(p, "usn"), intParam(p, "to_usn"), intParam(p, "group_sn"), 18002, param(p, "name"), "");
            return ok();
        });
        api.put("set_lost_device_siren", p -> {
            JSONObject m = member(intParam(p, "to_usn"));
            if (m == null || m.optInt("lost_status") == 0) return fail("NOT_LOST");
            m.put("siren_date", now());
            push(intParam(p, "usn"), intParam(p, "to_usn"), intParam(p, "group_sn"), 18002, param(p, "name"), "");
            return ok();
        });
        api.put("add_location_save", p -> {
            JSONObject m = member(intParam(p, "group_usn"));
            if (m == null || validUntil(intParam(p, "usn"), "LOCATION_SAVE") < now()) return fail("NO_ITEM");
            int sn = next();
            table("saves").put(new JSONObject().put("save_sn", sn).put("usn", intParam(p, "usn")).put("group_sn", intParam(p, "group_sn"))
                    .put("group_usn", intParam(p, "group_usn")).put("name", m.optString("name")).put("image_name", m.optString("image_name"))
                    .put("path", m.optString("path")).put("data", param(p, "data")).put("from_date", intParam(p, "from_date"))
                    .put("to_date", intParam(p, "to_date")).put("reg_date", intParam(p, "reg_date")));
            return ok("save_sn", sn);
        });
        api.put("set_buy_protect_device_lost_item", p -> {
            // the app names no goods_sn for this item: it is the catalogue's lost-device protection, bought buy_count times over
            JSONObject g = null;
            for (JSONObject o : each(catalogue.getJSONArray("goods"))) if (o.getString("item_type").equals("PROTECT_DEVICE_LOST")) g = new JSONObject(o.toString());
            if (g != null) g.put("price", g.getInt("price") * intParam(p, "buy_count")).put("valid_day", g.getInt("valid_day") * intParam(p, "buy_count"));
            return buy(p, g);
        });
        api.put("get_location_save_list", p -> filter(table("saves"), "usn", intParam(p, "usn")));
        api.put("get_location_save_info", p -> {
            JSONObject r = row(table("saves"), "save_sn", intParam(p, "save_sn"));
            return r == null || r.getInt("usn") != intParam(p, "usn") ? "ERROR" : r;
        });
        api.put("remove_location_save", p -> {
            JSONArray a = table("saves");
            for (int n = 0; n < a.length(); n++)
                if (a.getJSONObject(n).getInt("save_sn") == intParam(p, "save_sn") && a.getJSONObject(n).getInt("usn") == intParam(p, "usn")) { a.remove(n); return ok(); }
            return fail("NO_SAVE");
        });

        // ---- phone verification and Facebook invites (others)
        api.put("verify_phone_number2", p -> ok("cert_key", sendCode(dec(param(p, "phone"), KEY), param(p, "message"))));
        api.put("certification_sms", p -> sendCode(param(p, "phone"), "%1$s"));
        api.put("request_sns_invite", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null) return fail("NO_MEMBER");
            JSONObject g = group(intParam(p, "group_sn"));
            for (JSONObject o : each(groupsOf(intParam(p, "usn")))) if (g == null && o.getString("status").equals("C")) g = group(o.getInt("group_sn"));
            if (g == null) g = newGroup(intParam(p, "usn"), "");
            table("sns_invites").put(new JSONObject().put("user_id", param(p, "user_id")).put("user_name", param(p, "user_name"))
                    .put("group_sn", g.getInt("group_sn")).put("usn", intParam(p, "usn")).put("name", param(p, "name")).put("reg_date", now()));
            return ok();
        });
        api.put("response_sns_invite_accept", p -> {
            JSONArray inv = table("sns_invites");
            for (int n = inv.length() - 1; n >= 0; n--) {
                JSONObject o = inv.getJSONObject(n);
                JSONObject g = group(o.getInt("group_sn"));
                if (!o.getString("user_id").equals(param(p, "user_id")) || g == null || member(intParam(p, "usn")) == null) continue;
                if (intParam(p, "max_group") > 0 && intParam(p, "valid_group") >= intParam(p, "max_group")) return fail("GROUP_LIMIT").put("message", "No more family groups can be joined.");
                inv.remove(n);
                if (row(g.getJSONArray("members"), "usn", intParam(p, "usn")) == null)
                    g.getJSONArray("members").put(new JSONObject().put("usn", intParam(p, "usn")).put("mode", 1).put("status", "C").put("invite_usn", o.getInt("usn")).put("invite_date", now()));
                push(intParam(p, "usn"), o.getInt("usn"), g.getInt("group_sn"), 11001, param(p, "name"), "");
                return ok("code", o.getString("name"));
            }
            return ok("code", "NO");
        });

        // ---- member settings and profile (screens)
        api.put("set_location_enable", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null) return fail("NO_MEMBER");
            m.put("location_enable", "Y".equals(param(p, "location_enable")) ? "Y" : "N");
            return ok();
        });
        api.put("set_location_mode", p -> {
            JSONObject g = group(intParam(p, "group_sn"));
            JSONObject gm = g == null ? null : row(g.getJSONArray("members"), "usn", intParam(p, "usn"));
            if (gm == null) return fail("NO_MEMBER");
            gm.put("mode", intParam(p, "mode"));
            return ok();
        });
        api.put("set_sos_phone2", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null) return fail("NO_MEMBER");
            m.put("sos_phone", dec(param(p, "phone"), KEY));
            return ok();
        });
        api.put("set_reissue_pincode", p -> {
            JSONObject m = member(intParam(p, "usn"));
            if (m == null) return fail("NO_MEMBER");
            m.put("pin_code", String.valueOf(100000 + next()));
            return ok();
        });
        // ---- notify-location item: the app sends the goods as buy_sn; the bought item starts with its schedule on
        api.put("set_buy_location_notify_item", p -> {
            Map<String, String> q = new HashMap<>(p);
            q.remove("buy_sn");
            JSONObject r = buy(q, goods(intParam(p, "buy_sn")));
            JSONObject it = row(table("items"), "bsn", r.optInt("buy_sn"));
            if (it != null) it.put("extra_var_6", "Y");
            return r;
        });
    }

    /** Makes a 6-digit code and keeps the text message that carries it (the template's %1$s is the code). */
    String sendCode(String phone, String template) throws Exception {
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
        table("sms").put(new JSONObject().put("phone", phone).put("message", String.format(template.contains("%") ? template : template + " %1$s", code)).put("reg_date", now()));
        return code;
    }

    JSONArray table(String name) throws Exception {
        if (!db.has(name)) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    JSONObject newGroup(int master, String name) throws Exception {
        int sn = next();
        JSONObject g = new JSONObject().put("group_sn", sn).put("group_name", name).put("master_usn", master).put("members",
                new JSONArray().put(new JSONObject().put("usn", master).put("mode", 2).put("status", "C").put("invite_usn", master).put("invite_date", now())));
        db.getJSONObject("groups").put("" + sn, g);
        return g;
    }

    /** A member without a name takes the one the app sends with an invite, an accept or a group name. */
    Map<String, String> named(Map<String, String> p) throws Exception {
        JSONObject m = member(intParam(p, "usn"));
        if (m != null && m.optString("name").isEmpty()) m.put("name", param(p, "name"));
        return p;
    }

    /** The invited member's answer: "C" joins the group, anything else drops the invitation. */
    JSONObject answer(Map<String, String> p, String status) throws Exception {
        JSONObject g = group(intParam(p, "group_sn"));
        JSONObject me = g == null ? null : row(g.getJSONArray("members"), "usn", intParam(p, "usn"));
        if (me == null) return fail("NO_INVITE");
        if (status.equals("C")) me.put("status", "C");
        else for (int n = 0; n < g.getJSONArray("members").length(); n++) if (g.getJSONArray("members").getJSONObject(n) == me) g.getJSONArray("members").remove(n);
        push(intParam(p, "usn"), me.getInt("invite_usn"), g.getInt("group_sn"), 11001, param(p, "name"), "");
        return ok();
    }

    /** A beacon / tracker device joins the group as a member of its own. */
    JSONObject addDevice(Map<String, String> p) throws Exception {
        JSONObject m = device(intParam(p, "beacon_sn"));
        if (m == null) m = newMember(param(p, "beacon_device_id"), param(p, "beacon_type"), param(p, "beacon_name"));
        m.put("ble_sn", intParam(p, "beacon_sn")).put("ble_type", param(p, "beacon_type")).put("name", param(p, "beacon_name"))
                .put("password", param(p, "password")).put("own_usn", intParam(p, "usn")).put("image_name", param(p, "attach_origin"));
        if (!param(p, "location_crypto").isEmpty()) report(m, dec(param(p, "location_crypto"), LOC_KEYS), intParam(p, "location_accuracy"), 0, 0, 0);
        JSONObject g = group(intParam(p, "group_sn"));
        if (g == null) g = newGroup(intParam(p, "usn"), param(p, "group_name"));
        if (row(g.getJSONArray("members"), "usn", m.getInt("usn")) == null)
            g.getJSONArray("members").put(new JSONObject().put("usn", m.getInt("usn")).put("mode", 1).put("status", "C").put("invite_usn", intParam(p, "usn")).put("invite_date", now()));
        return ok("usn", m.getInt("usn"));
    }

    JSONObject device(int bleSn) throws Exception {
        if (bleSn == 0) return null;
        for (Iterator<String> it = db.getJSONObject("members").keys(); it.hasNext(); ) {
            JSONObject m = db.getJSONObject("members").getJSONObject(it.next());
            if (m.optInt("ble_sn") == bleSn) return m;
        }
        return null;
    }

    /** A lost-device entry is a member whose phone has lost-device protection in that group. */
    JSONObject lost(JSONObject mj) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : new String[]{"usn", "group_sn", "mode", "version_code", "lost_status", "device_status", "location_status", "name"}) r.put(k, mj.get(k));
        return r.put("group_name", group(mj.getInt("group_sn")).getString("group_name")).put("buy_sn", protection(mj).getInt("bsn"));
    }

    JSONObject protection(JSONObject mj) throws Exception {
        for (JSONObject it : each(table("items")))
            if (it.getString("item_type").equals("PROTECT_DEVICE_LOST") && it.getInt("group_usn") == mj.getInt("usn")
                    && it.getInt("group_sn") == mj.getInt("group_sn") && it.getLong("valid_date") > now()) return it;
        return null;
    }

    /** The event page the app's event popup loads: a button calling the app's "webScript" bridge with the event name. */
    void eventPage(HttpExchange ex) {
        try {
            String name = form(ex.getRequestURI().getRawQuery()).getOrDefault("event_name", "").replaceAll("[^A-Za-z0-9_]", "");
            byte[] out = ("<html><body><h3>" + name + "</h3><button onclick=\"webScript.execAPI('" + name + "')\">OK</button>"
                    + "<a href=\"#\" onclick=\"webScript.resetAndHome()\">Home</a></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) {
        }
    }
}
