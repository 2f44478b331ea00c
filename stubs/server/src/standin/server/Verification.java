// Stand-in server (not the real IVS verification server): the phone-number verification API that
// the SDK com.m800.phoneverification calls over HTTPS. The core invoke starts a verification for a
// number and hands out its authorization token and the base URL of its flow; the flow's invoke has
// the server "place" a mobile-terminated call to the number from a caller number it picks (the
// telephony network is the host's: the device's incoming call is played by a test from
// callerOf); the device's notify / notify2 report the number that rang, and the core result says
// whether it was the caller's. A request of an application whose secret key is known
// (addKeys) must carry the SDK's M800IVS signature.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Verification {

    static final String CORE = "/v1.0/verification-core/";
    static final String FLOW = "/v1.0/verification-flow/";

    private static final Pattern AUTHORIZATION =
            Pattern.compile("M800IVS key=\"([^\"]*)\", nonce=\"([^\"]*)\", signature=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One verification: the number, the call placed to it and what the device reported. */
    private static final class Pending {
        String requestId;
        String phone;
        String caller;
        String reported;
    }

    private final StandInServer.Config config;
    private final Map<String, String> secrets = new LinkedHashMap<>();
    /** By authorization token. */
    private final Map<String, Pending> pending = new LinkedHashMap<>();

    Verification(StandInServer.Config config) {
        this.config = config;
    }

    synchronized void addKeys(String applicationKey, String secretKey) {
        secrets.put(applicationKey, secretKey);
    }

    /** The caller number of the call placed to a number (E.164, with +) in its verification, or null. */
    synchronized String callerOf(String e164) {
        String caller = null;
        for (Pending p : pending.values()) {
            if (e164.equals(p.phone) && p.caller != null) {
                caller = p.caller;
            }
        }
        return caller;
    }

    synchronized void serve(HttpExchange ex, String path, byte[] data) throws IOException {
        String body = new String(data, StandardCharsets.UTF_8);
        if (!signed(ex, path, data)) {
            HttpApi.reply(ex, 401, "application/json", "{\"failureReason\":\"bad signature\"}");
            return;
        }
        Map<String, Object> req = Json.parseObject(body);
        String token = Json.str(req, "authorizationToken");
        Pending p = token == null ? null : pending.get(token);
        Map<String, Object> answer;
        if (path.equals(CORE + "invoke")) {
            p = new Pending();
            p.requestId = Json.str(req, "requestId");
            p.phone = Json.str(req, "phoneNumber");
            token = Store.token(16);
            pending.put(token, p);
            answer = Json.obj("requestId", p.requestId, "dialedNumber", token,
                    "verificationCode", "https://" + config.publicHost + ":" + config.httpsPort + FLOW.substring(0, FLOW.length() - 1));
        } else if (p == null || !Objects.equals(p.requestId, Json.str(req, "requestId"))) {
            answer = Json.obj("result", false, "requestInProcess", false, "failureReason", "no such verification");
        } else if (path.equals(FLOW + "invoke")) {
            boolean call = "MobileTerminated".equals(Json.str(req, "flowType")) && Objects.equals(p.phone, Json.str(req, "phoneNumber"));
            if (call) {
                p.caller = "+8523" + (1000000 + RANDOM.nextInt(9000000));
            }
            answer = Json.obj("requestInProcess", call, "failureReason", call ? null : "flow not offered");
        } else if (path.equals(FLOW + "notify") || path.equals(FLOW + "notify2")) {
            if (p.reported == null && Objects.equals(p.phone, Json.str(req, "phoneNumber"))) {
                p.reported = Json.str(req, "callerIdentity");
            }
            answer = Json.obj();
        } else if (path.equals(CORE + "result")) {
            pending.remove(token);
            boolean verified = p.caller != null && p.caller.equals(p.reported);
            answer = Json.obj("result", verified, "failureReason", verified ? null
                    : p.reported == null ? "no call reported" : "the call reported was not the one placed");
        } else {
            HttpApi.reply(ex, 404, "application/json", "{\"failureReason\":\"not found\"}");
            return;
        }
        HttpApi.reply(ex, 200, "application/json", Json.write(answer));
    }

    /**
     * The SDK signs HMAC-SHA256(secret, method \n path \n Content-Md5 \n content type \n X-M-Date
     * \n nonce) in upper-case hex; Content-Md5 is the body's MD5 in lower-case hex.
     */
    private boolean signed(HttpExchange ex, String path, byte[] body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = AUTHORIZATION.matcher(auth == null ? "" : auth);
        String secret = m.matches() ? secrets.get(m.group(1)) : null;
        if (secret == null) {
            return true;
        }
        try {
            String md5 = ex.getRequestHeaders().getFirst("Content-Md5");
            String expectedMd5 = hex(MessageDigest.getInstance("MD5").digest(body));
            String content = "POST\n" + path + "\n" + md5 + "\napplication/json\n"
                    + ex.getRequestHeaders().getFirst("X-M-Date") + "\n" + m.group(2);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = hex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8))).toUpperCase(Locale.ROOT);
            return expectedMd5.equals(md5) && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                    m.group(3).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
