// Stand-in for the phone's account list (the system AccountManager service), which Robolectric keeps
// per AccountManager instance, so per Context: an account added through one activity is not seen through
// another. Here the accounts are the device's, one list shared by every Context as on a phone: the
// sign-in stand-in adds its account, and google-api-client-android's GoogleAccountCredential finds it
// by name from any activity. Registered in src/test/resources/robolectric.properties.
package stubs.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.ArrayList;
import java.util.List;

@Implements(AccountManager.class)
public class ShadowDeviceAccounts extends ShadowAccountManager {
    private static final List<Account> DEVICE = new ArrayList<>();

    @Implementation
    @Override
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        synchronized (DEVICE) {
            if (DEVICE.contains(account)) return false;
            DEVICE.add(account);
        }
        return super.addAccountExplicitly(account, password, userdata);
    }

    @Implementation
    @Override
    protected Account[] getAccounts() {
        synchronized (DEVICE) {
            return DEVICE.toArray(new Account[0]);
        }
    }

    @Implementation
    @Override
    protected Account[] getAccountsByType(String type) {
        List<Account> found = new ArrayList<>();
        synchronized (DEVICE) {
            for (Account a : DEVICE) if (type == null || type.equals(a.type)) found.add(a);
        }
        return found.toArray(new Account[0]);
    }

    @Resetter
    public static void reset() {
        synchronized (DEVICE) {
            DEVICE.clear();
        }
        ShadowAccountManager.reset();
    }
}
