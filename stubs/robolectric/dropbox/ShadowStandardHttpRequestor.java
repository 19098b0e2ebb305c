// Stand-in for Dropbox's API servers, which can't be reached here: a shadow of the Dropbox SDK's
// StandardHttpRequestor (registered in src/test/resources/robolectric.properties) whose connections
// are answered here, so that each client built with the SDK's default requestor reaches it. It
// knows one account and the tokens that the sign-in page stand-in (ShadowAuthActivity) issued for
// it: users/get_current_account answers with the account that the token was issued for,
// auth/token/revoke forgets the token, and a revoked or unknown token gets Dropbox's
// invalid_access_token error.
package dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(StandardHttpRequestor.class)
public class ShadowStandardHttpRequestor {

    /** A Dropbox account that can sign in here. */
    public static class Account {
        public final String accountId;
        public final String uid;
        public final String email;
        public final String name;

        Account(String accountId, String uid, String email, String name) {
            this.accountId = accountId;
            this.uid = uid;
            this.email = email;
            this.name = name;
        }

        String toJson() {
            return "{\"account_id\":\"" + accountId + "\",\"name\":{\"given_name\":\"" + name + "\",\"surname\":\"\","
                    + "\"familiar_name\":\"" + name + "\",\"display_name\":\"" + name + "\",\"abbreviated_name\":\"\"},"
                    + "\"email\":\"" + email + "\",\"email_verified\":true,\"disabled\":false,\"locale\":\"en\","
                    + "\"referral_link\":\"https://localhost/referral\",\"is_paired\":false,"
                    + "\"account_type\":{\".tag\":\"basic\"},\"root_info\":{\".tag\":\"user\","
                    + "\"root_namespace_id\":\"" + uid + "\",\"home_namespace_id\":\"" + uid + "\"}}";
        }
    }

    /** The account that the sign-in page stand-in signs in. */
    public static final Account ACCOUNT = new Account("dbid:AAB3dGVzdC10ZWFjaGVyLWFjY291bnQtMDA",
            "1001", "teacher@example.com", "Test Teacher");

    private static final String INVALID_TOKEN = "{\"error_summary\":\"invalid_access_token/\","
            + "\"error\":{\".tag\":\"invalid_access_token\"}}";

    private static final Map<String, Account> tokens = new ConcurrentHashMap<>();

    /** Issues a new access token for the account, as the sign-in page does. */
    public static String issueToken(Account account) {
        String token = "sl." + UUID.randomUUID();
        tokens.put(token, account);
        return token;
    }

    @Implementation
    protected HttpURLConnection prepRequest(String url, Iterable<HttpRequestor.Header> headers, boolean streaming)
            throws IOException {
        String authorization = "";
        for (HttpRequestor.Header header : headers) {
            if (header.getKey().equalsIgnoreCase("Authorization")) authorization = header.getValue();
        }
        return new LocalConnection(new URL(url), authorization.startsWith("Bearer ") ? authorization.substring(7) : "");
    }

    /** One call to the API, answered here instead of over the network. */
    private static class LocalConnection extends HttpURLConnection {
        private final String token;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private String answer;

        LocalConnection(URL url, String token) {
            super(url);
            this.token = token;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public int getResponseCode() {
            if (answer != null) return responseCode;
            Account account = tokens.get(token);
            String path = url.getPath();
            if (account == null) {
                responseCode = 401;
                answer = INVALID_TOKEN;
            } else if (path.equals("/2/users/get_current_account")) {
                responseCode = 200;
                answer = account.toJson();
            } else if (path.equals("/2/auth/token/revoke")) {
                tokens.remove(token);
                responseCode = 200;
                answer = "null";
            } else {
                responseCode = 404;
                answer = "Unknown API function: " + path;
            }
            return responseCode;
        }

        @Override
        public InputStream getInputStream() {
            getResponseCode();
            return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public InputStream getErrorStream() {
            return getInputStream();
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return Map.of("Content-Type", List.of(responseCode == 404 ? "text/plain" : "application/json"));
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
