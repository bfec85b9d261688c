/*
 * Runs under Robolectric, which provides the Android classes the handlers use. It checks that the
 * settings come from the shipped framework.properties. It also checks that Commander hands out a
 * fresh instance of a renewable handler on each lookup but shares generated ones.
 */
package com.galrevan.android.framework;

import static org.junit.Assert.*;

import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.request.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommanderTest {
    @Test
    public void settingsAreReadFromTheShippedFile() {
        Configure configure = Configure.instance();
        assertEquals("gov.jalbera.nhsag2020", configure.getString("package.name"));
        assertEquals("http://127.0.0.1:8080/api/", configure.getString("api.base"));
        assertEquals("fade_in", configure.getString("fragment.anim.enter.in"));
        // A key that no file sets reads as null.
        assertNull(configure.getString("no.such.key"));
    }

    @Test
    public void renewableHandlersComeFreshAndGeneratedOnesAreShared() {
        Commander commander = Commander.instance();
        IFMHandler first = commander.handlerWithName("fm.request");
        assertTrue(first instanceof RequestHandler);
        // Two lookups of the renewable fm.request give different objects, and each carries its
        // identify.
        assertNotSame(first, commander.handlerWithName("fm.request"));
        assertEquals("fm.request", first.getIdentify());

        IFMHandler table = commander.handlerWithName("fm.db.demo.item");
        assertTrue(table instanceof DatabaseHandler);
        // The generated table handler is shared, so both lookups return one object; an
        // unregistered name gives null.
        assertSame(table, commander.handlerWithName("fm.db.demo.item"));
        assertNull(commander.handlerWithName("fm.db.demo.missing"));
    }
}
