// Stand-in for the device's Google Play services app, which Robolectric doesn't have: a shadow of
// GooglePlayServicesUtil (registered in src/test/resources/robolectric.properties) that reports
// Play services available, as on a device that has them.
package playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
