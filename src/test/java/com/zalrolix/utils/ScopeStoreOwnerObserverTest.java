/*
 * Checks that a ScopeStoreOwnerObserver added to a lifecycle is removed once the lifecycle reaches
 * DESTROYED, so the registry is left with no observers.
 */
package com.zalrolix.utils;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScopeStoreOwnerObserverTest {
    private LifecycleRegistry registry;

    @Test
    public void destroyedOwnerLetsGoOfTheObserver() {
        // The lambda reads the field only when called, so the owner can exist before the registry
        // it returns.
        LifecycleOwner owner = () -> registry;
        registry = new LifecycleRegistry(owner);
        registry.addObserver(new ScopeStoreOwnerObserver());
        registry.setCurrentState(Lifecycle.State.RESUMED);

        registry.setCurrentState(Lifecycle.State.DESTROYED);

        assertEquals(0, registry.getObserverCount());
    }
}
