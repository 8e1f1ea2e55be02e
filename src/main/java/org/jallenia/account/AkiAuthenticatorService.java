/*
 * Bound service that gives the system a new authenticator's binder on each bind.
 */
package org.jallenia.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AkiAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new AkiAuthenticator(this).getIBinder();
    }
}
