package com.tms.android.core;

import android.app.Activity;
import android.content.Intent;

import com.tms.android.testing.StandInTest;


import java.util.concurrent.atomic.AtomicReference;

/** Base of the core tests: the stand-in test base plus waiting for a started screen without starting it. */
public abstract class CoreTest extends StandInTest {

    /** Waits until the activity starts one of the class and returns its intent (the screen itself is not created). */
    protected static Intent awaitStarted(Activity from, Class<?> expected) {
        AtomicReference<Intent> hit = new AtomicReference<>();
        waitFor(() -> {
            hit.set(Screens.started(from, expected));
            return hit.get() != null;
        });
        return hit.get();
    }
}
