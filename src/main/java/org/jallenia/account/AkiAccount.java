/*
 * Account fixed to a single account type, holding the bundle key names for user id, name and
 * subscription flag; it can be rebuilt from a Parcel.
 */
package org.jallenia.account;

import android.accounts.Account;
import android.os.Parcel;

public class AkiAccount extends Account {

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_SUBSCRIBED = "userSubscribed";

	public static final String TYPE = "org.jallenia";

	public AkiAccount(String name) {
		super(name, TYPE);
	}

	public AkiAccount(Parcel in) {
		super(in);
	}
}
