package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldedex.uuid.UUIDHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SmallModulesTest {
    @Test
    public void uuidResolvesARandomVersion4Uuid() {
        MainActivity activity = JsSide.start();
        JsSide.Reply first = new JsSide.Reply();
        JsSide.Reply second = new JsSide.Reply();
        JsSide.module(activity, UUIDHelper.class).v4(first);
        JsSide.module(activity, UUIDHelper.class).v4(second);
        assertEquals(4, UUID.fromString((String) first.resolved).version());
        assertTrue(!first.resolved.equals(second.resolved));
    }
}
