// Stand-in for Dropbox's sign-in page, which can't be reached here: a shadow of the Dropbox SDK's
// AuthActivity (registered in src/test/resources/robolectric.properties). Where the real activity
// opens the web page, the stand-in signs in its one account at once: it has the API stand-in
// (ShadowStandardHttpRequestor) issue a token for that account and leaves the SDK's sign-in result
// for the app key, then finishes, as the real activity does once the user has signed in.
package dropbox;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.android.internal.AuthSessionViewModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AuthActivity.class)
public class ShadowAuthActivity extends ShadowActivity {

    @RealObject
    private AuthActivity realActivity;

    @Implementation
    protected void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        if (!isTopResumedActivity || realActivity.isFinishing()) return;
        ShadowStandardHttpRequestor.Account account = ShadowStandardHttpRequestor.ACCOUNT;
        Intent result = new Intent()
                .putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", ShadowStandardHttpRequestor.issueToken(account))
                .putExtra("UID", account.uid)
                .putExtra("CONSUMER_KEY", AuthSessionViewModel.Companion.getState().getMAppKey());
        ReflectionHelpers.callInstanceMethod(realActivity, "authFinished", ClassParameter.from(Intent.class, result));
    }
}
