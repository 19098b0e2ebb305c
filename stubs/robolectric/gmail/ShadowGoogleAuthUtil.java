// Stand-in for Google sign-in's token service, which needs Play services: a Robolectric shadow of
// GoogleAuthUtil (registered in src/test/resources/robolectric.properties). It hands a token for a
// Google account the device holds, so GoogleAccountCredential can authorize Gmail requests.
package gmail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    public static final String TOKEN_PREFIX = "stand-in-token-";

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) return TOKEN_PREFIX + accountName;
        }
        throw new GoogleAuthException("BadUsername");
    }
}
