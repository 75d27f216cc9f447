package standin.cognito;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the app's sign-in, for tests and tries: the sign-in page, which
 * CognitoLoginActivity opens in its WebView, and Cognito Identity (the identity pool that
 * S3Manager asks for S3 credentials). It listens on 127.0.0.1 only, one HTTP port for both.
 *
 * Sign-in page, GET with username=<name> in the query: 302 to exampleapp://callback#id_token=<token>.
 * The token is one this stand-in issues and remembers, shaped as S3Manager reads it: three
 * dot-separated parts, the middle one the claims iss (this stand-in's address) and sub (the user).
 * Nothing signs or checks it.
 *
 * Cognito Identity, POST with X-Amz-Target AWSCognitoIdentityService.<operation> and JSON 1.1
 * bodies, as the SDK's AmazonCognitoIdentityClient sends them:
 *   GetId {Logins}              {IdentityId}: one identity per user
 *   GetCredentialsForIdentity {Logins}
 *                               {IdentityId, Credentials: {AccessKeyId, SecretKey, SessionToken,
 *                               Expiration (epoch seconds, an hour on)}}
 * A token among the Logins must be one this stand-in issued; any other is refused with HTTP 400
 * and {"__type": "NotAuthorizedException"}, as Cognito refuses.
 *
 * The credentials' AccessKeyId is the key id of the S3 stand-in's account (s3rver's "S3RVER"
 * unless another is given); the secret key and the session token are new random ones each time.
 * s3rver knows only its own secret, so it runs with --allow-mismatched-signatures.
 *
 * Run as a program (org.json comes from android-all):
 *   java -cp target/test-classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar \
 *       standin.cognito.StandInCognito [port] [identity pool id] [access key id]
 * It prints the two addresses to give the app: COGNITO_ENDPOINT and COGNITO_LOGIN_URL.
 */
public class StandInCognito {

    public static final int DEFAULT_PORT = 4569;
    /** The app's identity_pool_id (res/values/strings.xml). */
    public static final String DEFAULT_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
    /** The key id of s3rver's own account. */
    public static final String DEFAULT_ACCESS_KEY_ID = "S3RVER";
    public static final String REDIRECT_URI = "exampleapp://callback";

    private static final long CREDENTIALS_SECONDS = 3600;

    private final int mPort;
    private final String mPoolId;
    private final String mAccessKeyId;
    /** Token issued → its user. */
    private final Map<String, String> mUsers = new ConcurrentHashMap<String, String>();
    /** User → identity id. */
    private final Map<String, String> mIdentities = new ConcurrentHashMap<String, String>();
    private HttpServer mServer;

    public StandInCognito(int port, String poolId, String accessKeyId) {
        mPort = port;
        mPoolId = poolId;
        mAccessKeyId = accessKeyId;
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

    /** For the app's COGNITO_LOGIN_URL setting: this sign-in page. */
    public String getSignInUrl() {
        return getEndpoint() + "/authorize?response_type=id_token&redirect_uri=" + REDIRECT_URI;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if (target != null) {
                handleCognito(exchange, target);
            } else {
                handleSignIn(exchange);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private void handleSignIn(HttpExchange exchange) throws IOException, JSONException {
        String user = "";
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            if (pair.startsWith("username=")) {
                user = pair.substring(9);
            }
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String claims = new JSONObject().put("iss", getEndpoint()).put("sub", user).toString();
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + UUID.randomUUID();
        mUsers.put(token, user);
        exchange.getResponseHeaders().set("Location", REDIRECT_URI + "#id_token=" + token);
        exchange.sendResponseHeaders(302, -1);
    }

    private void handleCognito(HttpExchange exchange, String target) throws IOException, JSONException {
        JSONObject logins = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .optJSONObject("Logins");
        String user = null;
        if (logins != null) {
            for (Iterator<String> names = logins.keys(); user == null && names.hasNext();) {
                user = mUsers.get(logins.getString(names.next()));
            }
        }
        if (user == null) {
            send(exchange, 400, new JSONObject().put("__type", "NotAuthorizedException").put("message", "Invalid login token."));
            return;
        }
        JSONObject answer = new JSONObject().put("IdentityId",
                mIdentities.computeIfAbsent(user, u -> mPoolId.substring(0, mPoolId.indexOf(':') + 1) + UUID.randomUUID()));
        if (target.endsWith(".GetCredentialsForIdentity")) {
            answer.put("Credentials", new JSONObject().put("AccessKeyId", mAccessKeyId).put("SecretKey", UUID.randomUUID().toString())
                    .put("SessionToken", UUID.randomUUID().toString())
                    .put("Expiration", System.currentTimeMillis() / 1000 + CREDENTIALS_SECONDS));
        }
        send(exchange, 200, answer);
    }

    private static void send(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
