package com.tms.android;

import android.view.View;

import com.tms.android.testing.StandInTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class WelcomeScreenStartTest extends StandInTest {

    @Test
    public void launcherShowsTheWelcomeScreenWithItsButtons() {
        WelcomeScreenActivity a = start(WelcomeScreenActivity.class, null);
        waitFor(() -> a.findViewById(R.id.btnSignIn) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSignIn).getVisibility());
        assertNotNull(a.findViewById(R.id.btn_add_load_with_pin));
    }
}
