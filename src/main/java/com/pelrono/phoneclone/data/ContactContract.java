/*
 * Names the app's local contact store: CONTENT_URI is the base authority URI with the contract
 * path appended, while the table is named contact. BaseColumns adds the _ID and _COUNT column
 * names next to the name and phone columns.
 */
package com.pelrono.phoneclone.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class ContactContract {
    public static final String CONTENT_AUTHORITY = "com.pelrono.phoneclone";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String CONTACT_PATH = "contract";

    public static final class ContactEntry implements BaseColumns {
        public static final String TABLE_NAME = "contact";
        public static final String CONTACT_NAME = "contact_name";
        public static final String CONTACT_PHONE = "contact_phone";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(CONTACT_PATH)
                .build();
    }
}
