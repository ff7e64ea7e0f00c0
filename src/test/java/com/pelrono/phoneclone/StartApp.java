package com.pelrono.phoneclone;

import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher would, under Robolectric with the server stand-in running, and
 * prints what its first screen shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends ServerTestCase {

    @Test
    public void start() {
        // This registers PhoneContactsProvider under the system contacts authority, so the
        // screen's contact queries are answered by it.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Hidden views and all their children are skipped. Button is checked before TextView
        // because a Button is a TextView.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) {
            System.out.println("[ " + ((Button) view).getText() + " ]");
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
