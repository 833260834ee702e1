/*
 * Tests the launcher's sign-in screen through the MyData shared preferences. An empty name is
 * refused with a toast, and nothing is stored or started. A padded name is trimmed and a missing
 * email gets a default. Once a name is stored, launching again goes straight to MainActivity.
 */
package com.eltanex.memeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.eltanex.memeapp.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private static SharedPreferences prefs() {
        // Reads the MyData file in private mode, where these tests expect the login screen's saved
        // values.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyData", Context.MODE_PRIVATE);
    }

    @Test
    public void nameIsRequiredAndEmailHasADefault() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please Enter Your Name ......", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("usernam"));
        assertNull(shadowOf(login).getNextStartedActivity());

        ((TextView) login.findViewById(R.id.editnameLogin)).setText("  Ann ");
        // Leading and trailing spaces must be dropped before saving, and the empty email field
        // must be saved as the default address.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Ann", prefs().getString("usernam", null));
        assertEquals("app@media-host.example", prefs().getString("usernmail", null));
        follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void nameAndEmailAreSavedAndASavedNameSkipsSignIn() throws Exception {
        signIn();
        assertEquals("Ann", prefs().getString("usernam", null));
        assertEquals("ann@mail.example", prefs().getString("usernmail", null));

        // With a name already saved, this launch must start MainActivity and finish itself without
        // any click.
        Activity again = launch();
        follow(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }
}
