package standin.cognito;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the app's sign-in, for tests and tries: the sign-in page (an OpenID Connect
 * provider's implicit flow, which CognitoLoginActivity opens in its WebView) and Cognito Identity
 * (the identity pool that S3Manager asks for S3 credentials). It listens on 127.0.0.1 only, one
 * HTTP port for both.
 *
 * Sign-in page, GET on any path ending in /authorize, with the query CognitoLoginActivity sends
 * (response_type=id_token, redirect_uri, client_id, nonce, state):
 *   without username            a page with a form asking for a user name, sent back here
 *   with username=<name>        302 to <redirect_uri>#id_token=<token>&state=<state>
 * The id token is a JWT signed HS256 with a key made at start: iss http://127.0.0.1:<port>, sub
 * the user name, aud the client id, the nonce, iat, and exp an hour on.
 *
 * Cognito Identity, POST / with X-Amz-Target AWSCognitoIdentityService.<operation> and JSON 1.1
 * bodies, as the SDK's AmazonCognitoIdentityClient sends them (unsigned):
 *   GetId {IdentityPoolId, Logins: {"127.0.0.1:<port>": <token>}}
 *                               {IdentityId}: one identity per user of the pool, "<region>:<uuid>"
 *   GetCredentialsForIdentity {IdentityId, Logins}
 *                               {IdentityId, Credentials: {AccessKeyId, SecretKey, SessionToken,
 *                               Expiration (epoch seconds, an hour on)}}
 * A login must be a token of this stand-in, its signature good and not expired, under this
 * stand-in's provider name (the issuer without "http://"), and for GetCredentialsForIdentity the
 * identity's own user. Errors come as Cognito's: HTTP 400, header x-amzn-ErrorType and body
 * {"__type", "message"}, with NotAuthorizedException, ResourceNotFoundException or
 * InvalidParameterException.
 *
 * The credentials' AccessKeyId is the key id of the S3 stand-in's account (s3rver's "S3RVER"
 * unless another is given); the secret key and the session token are new random ones each time.
 * s3rver knows only its own secret, so it runs with --allow-mismatched-signatures.
 *
 * Run as a program:
 *   java -cp target/test-classes standin.cognito.StandInCognito [port] [identity pool id] [access key id]
 * It prints the two addresses to give the app: COGNITO_ENDPOINT and COGNITO_LOGIN_URL.
 */
public class StandInCognito {

    public static final int DEFAULT_PORT = 4569;
    /** The app's identity_pool_id (res/values/strings.xml). */
    public static final String DEFAULT_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
    /** The key id of s3rver's own account. */
    public static final String DEFAULT_ACCESS_KEY_ID = "S3RVER";
    public static final String CLIENT_ID = "artistry2";
    public static final String REDIRECT_URI = "exampleapp://callback";

    private static final long TOKEN_SECONDS = 3600;
    private static final long CREDENTIALS_SECONDS = 3600;
    private static final String TARGET_PREFIX = "AWSCognitoIdentityService.";

    private final int mPort;
    private final String mPoolId;
    private final String mAccessKeyId;
    private final byte[] mSigningKey = new byte[32];
    private final SecureRandom mRandom = new SecureRandom();
    /** "<user>" → identity id, for the one pool served. */
    private final Map<String, String> mIdentities = new HashMap<String, String>();
    private HttpServer mServer;

    public StandInCognito(int port, String poolId, String accessKeyId) {
        mPort = port;
        mPoolId = poolId;
        mAccessKeyId = accessKeyId;
        mRandom.nextBytes(mSigningKey);
    }

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The port listened on; with 0 given, the one the system chose. */
    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** For the app's COGNITO_ENDPOINT setting. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The issuer of the tokens; the login's provider name is this without "http://". */
    public String getIssuer() {
        return getEndpoint();
    }

    /** For the app's COGNITO_LOGIN_URL setting: this page, asked as CognitoLoginActivity asks. */
    public String getSignInUrl() {
        return getEndpoint() + "/oauth2/v1/authorize?response_mode=fragment&response_type=id_token"
                + "&scope=openid+profile&nonce=" + randomText(10) + "&state=" + randomText(10)
                + "&redirect_uri=" + REDIRECT_URI + "&client_id=" + CLIENT_ID;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if ("POST".equals(exchange.getRequestMethod()) && target != null) {
                handleCognito(exchange, target);
            } else if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/authorize")) {
                handleSignIn(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /* sign-in page */

    private void handleSignIn(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        String responseType = query.get("response_type");
        if (redirect == null || responseType == null || !responseType.contains("id_token")) {
            send(exchange, 400, "text/plain", "redirect_uri and response_type=id_token are needed");
            return;
        }
        String user = query.get("username");
        if (user == null || user.trim().isEmpty()) {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>"
                    + "<form method=\"get\" action=\"" + html(exchange.getRequestURI().getPath()) + "\">");
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (!entry.getKey().equals("username")) {
                    page.append("<input type=\"hidden\" name=\"").append(html(entry.getKey()))
                            .append("\" value=\"").append(html(entry.getValue())).append("\">");
                }
            }
            page.append("<p><label>User name <input name=\"username\" autofocus></label></p>"
                    + "<p><button type=\"submit\">Sign in</button></p></form></body></html>");
            send(exchange, 200, "text/html; charset=utf-8", page.toString());
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<String, Object>();
        claims.put("iss", getIssuer());
        claims.put("sub", user.trim());
        claims.put("aud", query.containsKey("client_id") ? query.get("client_id") : "");
        if (query.containsKey("nonce")) {
            claims.put("nonce", query.get("nonce"));
        }
        claims.put("iat", now);
        claims.put("exp", now + TOKEN_SECONDS);
        String location = redirect + "#id_token=" + makeToken(claims)
                + (query.containsKey("state") ? "&state=" + URLEncoder.encode(query.get("state"), "UTF-8") : "");
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private String makeToken(Map<String, Object> claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(toJson(claims).getBytes(StandardCharsets.UTF_8));
        return head + "." + b64.encodeToString(sign(head));
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSigningKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user (sub) of a token of this stand-in, or null when it is not one, is forged or has
     * expired.
     */
    @SuppressWarnings("unchecked")
    private String verifyToken(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(signature, sign(parts[0] + "." + parts[1]))) {
                return null;
            }
            Object payload = new Json(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).value();
            if (!(payload instanceof Map)) {
                return null;
            }
            Map<String, Object> claims = (Map<String, Object>) payload;
            Object exp = claims.get("exp");
            if (!getIssuer().equals(claims.get("iss")) || !(exp instanceof Number)
                    || ((Number) exp).longValue() <= System.currentTimeMillis() / 1000) {
                return null;
            }
            Object sub = claims.get("sub");
            return sub instanceof String ? (String) sub : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /* Cognito Identity */

    @SuppressWarnings("unchecked")
    private void handleCognito(HttpExchange exchange, String target) throws IOException {
        Map<String, Object> request;
        try {
            Object body = new Json(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).value();
            if (!(body instanceof Map)) {
                throw new IllegalArgumentException("not an object");
            }
            request = (Map<String, Object>) body;
        } catch (IllegalArgumentException e) {
            sendError(exchange, "SerializationException", "The request body is not JSON: " + e.getMessage());
            return;
        }
        String operation = target.startsWith(TARGET_PREFIX) ? target.substring(TARGET_PREFIX.length()) : target;
        if (operation.equals("GetId")) {
            getId(exchange, request);
        } else if (operation.equals("GetCredentialsForIdentity")) {
            getCredentialsForIdentity(exchange, request);
        } else {
            sendError(exchange, "UnknownOperationException", "Operation " + operation + " is not offered here.");
        }
    }

    private void getId(HttpExchange exchange, Map<String, Object> request) throws IOException {
        Object poolId = request.get("IdentityPoolId");
        if (!(poolId instanceof String)) {
            sendError(exchange, "InvalidParameterException", "IdentityPoolId is required.");
            return;
        }
        if (!mPoolId.equals(poolId)) {
            sendError(exchange, "ResourceNotFoundException", "IdentityPool '" + poolId + "' not found.");
            return;
        }
        Object logins = request.get("Logins");
        if (!(logins instanceof Map) || ((Map<?, ?>) logins).isEmpty()) {
            sendError(exchange, "NotAuthorizedException", "Unauthenticated access is not supported for this identity pool.");
            return;
        }
        String user = loginUser((Map<?, ?>) logins);
        if (user == null) {
            sendError(exchange, "NotAuthorizedException", "Invalid login token.");
            return;
        }
        String identityId;
        synchronized (mIdentities) {
            identityId = mIdentities.get(user);
            if (identityId == null) {
                identityId = mPoolId.substring(0, mPoolId.indexOf(':') + 1) + UUID.randomUUID();
                mIdentities.put(user, identityId);
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("IdentityId", identityId);
        send(exchange, 200, "application/x-amz-json-1.1", toJson(result));
    }

    private void getCredentialsForIdentity(HttpExchange exchange, Map<String, Object> request) throws IOException {
        Object identityId = request.get("IdentityId");
        if (!(identityId instanceof String)) {
            sendError(exchange, "InvalidParameterException", "IdentityId is required.");
            return;
        }
        String owner = null;
        synchronized (mIdentities) {
            for (Map.Entry<String, String> entry : mIdentities.entrySet()) {
                if (entry.getValue().equals(identityId)) {
                    owner = entry.getKey();
                }
            }
        }
        if (owner == null) {
            sendError(exchange, "ResourceNotFoundException", "Identity '" + identityId + "' not found.");
            return;
        }
        Object logins = request.get("Logins");
        String user = logins instanceof Map ? loginUser((Map<?, ?>) logins) : null;
        if (!owner.equals(user)) {
            sendError(exchange, "NotAuthorizedException",
                    "Logins don't match. Please include at least one valid login for this identity or identity pool.");
            return;
        }
        Map<String, Object> credentials = new LinkedHashMap<String, Object>();
        credentials.put("AccessKeyId", mAccessKeyId);
        credentials.put("SecretKey", randomText(30));
        credentials.put("SessionToken", randomText(60));
        credentials.put("Expiration", System.currentTimeMillis() / 1000 + CREDENTIALS_SECONDS);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("IdentityId", identityId);
        result.put("Credentials", credentials);
        send(exchange, 200, "application/x-amz-json-1.1", toJson(result));
    }

    /**
     * The user of the logins: each must be under this stand-in's provider name with a good
     * token. Null otherwise.
     */
    private String loginUser(Map<?, ?> logins) {
        String provider = getIssuer().substring(getIssuer().indexOf("://") + 3);
        String user = null;
        for (Map.Entry<?, ?> entry : logins.entrySet()) {
            if (!provider.equals(entry.getKey()) || !(entry.getValue() instanceof String)) {
                return null;
            }
            user = verifyToken((String) entry.getValue());
            if (user == null) {
                return null;
            }
        }
        return user;
    }

    private void sendError(HttpExchange exchange, String type, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("__type", type);
        error.put("message", message);
        exchange.getResponseHeaders().set("x-amzn-ErrorType", type);
        send(exchange, 400, "application/x-amz-json-1.1", toJson(error));
    }

    /* HTTP and text */

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        mRandom.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /** Strings, numbers and maps of them, as JSON. */
    private static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(toJson(String.valueOf(entry.getKey()))).append(':').append(toJson(entry.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * A small JSON reader: objects become maps, arrays lists, numbers Long or Double. Throws
     * IllegalArgumentException on text that is not JSON.
     */
    private static final class Json {
        private final String mText;
        private int mPos = 0;

        Json(String text) {
            mText = text;
        }

        Object value() {
            Object value = read();
            skipSpace();
            if (mPos != mText.length()) {
                throw new IllegalArgumentException("text after the value at " + mPos);
            }
            return value;
        }

        private Object read() {
            skipSpace();
            if (mPos >= mText.length()) {
                throw new IllegalArgumentException("end of text");
            }
            char c = mText.charAt(mPos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                mPos++;
                skipSpace();
                if (peek() == '}') {
                    mPos++;
                    return map;
                }
                while (true) {
                    skipSpace();
                    if (peek() != '"') {
                        throw new IllegalArgumentException("name expected at " + mPos);
                    }
                    String key = readString();
                    skipSpace();
                    expect(':');
                    map.put(key, read());
                    skipSpace();
                    if (peek() == ',') {
                        mPos++;
                    } else {
                        expect('}');
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<Object>();
                mPos++;
                skipSpace();
                if (peek() == ']') {
                    mPos++;
                    return list;
                }
                while (true) {
                    list.add(read());
                    skipSpace();
                    if (peek() == ',') {
                        mPos++;
                    } else {
                        expect(']');
                        return list;
                    }
                }
            }
            if (c == '"') {
                return readString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (mText.startsWith(word, mPos)) {
                    mPos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = mPos;
            while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
                mPos++;
            }
            String number = mText.substring(start, mPos);
            try {
                return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad value at " + start);
            }
        }

        private String readString() {
            StringBuilder sb = new StringBuilder();
            mPos++;
            while (true) {
                if (mPos >= mText.length()) {
                    throw new IllegalArgumentException("open string");
                }
                char c = mText.charAt(mPos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = mText.charAt(mPos++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
                        mPos += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        private char peek() {
            return mPos < mText.length() ? mText.charAt(mPos) : '\0';
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + mPos);
            }
            mPos++;
        }

        private void skipSpace() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String poolId = args.length > 1 ? args[1] : DEFAULT_POOL_ID;
        String accessKeyId = args.length > 2 ? args[2] : DEFAULT_ACCESS_KEY_ID;
        final StandInCognito cognito = new StandInCognito(port, poolId, accessKeyId);
        cognito.start();
        Runtime.getRuntime().addShutdownHook(new Thread(cognito::stop));
        System.out.println("COGNITO_ENDPOINT  " + cognito.getEndpoint());
        System.out.println("COGNITO_LOGIN_URL " + cognito.getSignInUrl());
    }
}
