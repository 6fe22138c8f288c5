package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vellario.android.famy.global.Crypto;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the stand-in backend over HTTP as the app's form posts do. */
public class StandInServerTest {
    private StandInServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        data = File.createTempFile("famy-data", ".json");
        data.delete();
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        server = StandInServer.start(port, data.getPath());
    }

    @After
    public void tearDown() {
        server.stop();
        data.delete();
    }

    private String call(String api, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("api_system=CATCHLOCSDK&api=" + api);
        for (int n = 0; n < kv.length; n += 2) body.append('&').append(kv[n]).append('=').append(URLEncoder.encode(kv[n + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/main.php").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream()) { os.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    private JSONObject login(String aid) throws Exception {
        String cert = Crypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", aid + "||" + System.currentTimeMillis() / 1000);
        JSONObject r = new JSONObject(call("login_process3", "usn", "-1", "cert_key", cert, "type", ""));
        assertEquals("OK", r.getString("result"));
        return r.getJSONObject("my_info");
    }

    /** Two members in one group: a invites b by pin code, b accepts. Returns {usnA, usnB, groupSn}. */
    private int[] family() throws Exception {
        JSONObject a = login("phone-a"), b = login("phone-b");
        JSONObject add = new JSONObject(call("set_family_add3", "to_pincode", b.getString("pin_code"), "group_sn", "0",
                "group_name", "Home", "usn", "" + a.getInt("usn"), "action_usn", "" + a.getInt("usn"), "name", "A", "is_sms", "N"));
        assertEquals("OK", add.getString("result"));
        int g = add.getInt("group_sn");
        assertEquals("R", new JSONArray(call("get_group_list", "usn", "" + b.getInt("usn"))).getJSONObject(0).getString("status"));
        JSONObject acc = new JSONObject(call("set_family_accept", "group_sn", "" + g, "usn", "" + b.getInt("usn"), "name", "B",
                "invite_date", "0", "invite_usn", "" + a.getInt("usn"), "action_usn", "" + b.getInt("usn")));
        assertEquals("OK", acc.getString("result"));
        return new int[]{a.getInt("usn"), b.getInt("usn"), g};
    }

    @Test
    public void loginCreatesThenFindsMember() throws Exception {
        int usn = login("device-1").getInt("usn");
        assertTrue(usn > 0);
        assertEquals(usn, login("device-1").getInt("usn"));
        assertNotEquals(usn, login("device-2").getInt("usn"));
        // kept in the data file across a restart
        server.stop();
        server = StandInServer.start(0, data.getPath());
        assertEquals(usn, login("device-1").getInt("usn"));
    }

    @Test
    public void inviteAndAcceptMakeAGroupOfTwo() throws Exception {
        int[] f = family();
        JSONArray fam = new JSONArray(call("get_family_list", "group", "" + f[2]));
        assertEquals(2, fam.length());
        assertEquals("C", fam.getJSONObject(1).getString("status"));
        assertEquals("C", new JSONArray(call("get_group_list", "usn", "" + f[1])).getJSONObject(0).getString("status"));
    }

    @Test
    public void reportedLocationIsWhatTheOtherMemberGets() throws Exception {
        int[] f = family();
        long ts = System.currentTimeMillis() / 1000;
        String crypto = Crypto.encrypt("CRYPTO_KEY_PLACEHOLDER", "37.5/127.25/" + ts);
        assertEquals("OK", new JSONObject(call("set_location_info", "usn", "" + f[1], "current_location_crypto", crypto,
                "current_accuracy", "12.0", "current_reg_date", "" + ts, "battery", "80", "location_list", "")).getString("result"));
        JSONObject r = new JSONObject(call("get_member_location", "group_sn", "" + f[2], "usn", "" + f[0], "name", "A",
                "to_usn", "" + f[1], "type", "LOCATION", "days", "1", "last_request", "0"));
        assertEquals("OK", r.getString("result"));
        assertEquals("37.5/127.25/" + ts, Crypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER", r.getString("last_location_crypto")));
        assertEquals(1, r.getJSONArray("location_list").length());
    }

    @Test
    public void heartPurchaseLowersBalanceAndAddsItem() throws Exception {
        int usn = login("buyer").getInt("usn");
        assertEquals("OK", new JSONObject(call("send_charge_heart_one", "usn", "" + usn, "billing_id", "heart_100",
                "payment", "PLAY_STORE", "order_id", "o1")).getString("result"));
        assertEquals(100, new JSONObject(call("get_member_balance", "usn", "" + usn)).getInt("balance"));
        JSONObject r = new JSONObject(call("set_buy_remove_ad_item", "usn", "" + usn, "goods_sn", "2", "buy_sn", "0",
                "buy_count", "1", "action", "BUY", "auto_rebuy", "N"));
        assertEquals("OK", r.getString("result"));
        assertEquals(50, new JSONObject(call("get_member_balance", "usn", "" + usn)).getInt("balance"));
        JSONArray items = new JSONArray(call("get_member_item", "usn", "" + usn, "limit", "0", "page_size", "31", "type", ""));
        assertEquals(1, items.length());
        assertEquals("N", items.getJSONObject(0).getString("expire"));
    }

    @Test
    public void tooFewHeartsIsRefused() throws Exception {
        int usn = login("poor").getInt("usn");
        JSONObject r = new JSONObject(call("set_buy_geofence_item", "usn", "" + usn, "goods_sn", "1", "buy_sn", "0",
                "buy_count", "1", "action", "BUY", "auto_rebuy", "N", "group_sn", "0", "group_usn", "0", "message", "School"));
        assertEquals("LOW_HEART", r.getString("code"));
        assertEquals(0, new JSONArray(call("get_member_item", "usn", "" + usn)).length());
    }
}
