/*
 * Checks SharedPreferencesUtil and MySharedPreUtil against Robolectric's preferences. Single
 * values are stored under a file name. Whole objects are stored one field per key, each key being
 * the class name plus MID_STR plus the field name. A put and a get meet only when they name the
 * same file, and null and the empty name reach the same file.
 */
package com.ba.floatwinpatrol.utils;

import static com.ba.floatwinpatrol.utils.SharedPreferencesUtil.*;
import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The prefix of every stored field key, so field s is stored under k + "s".
     */
    private final String k = Pojo.class.getName() + MID_STR;

    /**
     * Static shared, double d and the list are never written, as the key set in the second test
     * shows.
     */
    public static class Pojo {
        static int shared = 1;
        String s = "s";
        int i = 1;
        Float f = 1f;
        long l = 1;
        boolean b;
        double d = 1;
        List<String> list = new ArrayList<>();

        public String toString() { return s + "|" + i + "|" + f + "|" + l + "|" + b; }
    }

    @Test
    public void f6_storeKeepsValuesAndWholeObjectsUntilRemovedOrCleared() {
        MySharedPreUtil.setX(app, 7);
        MySharedPreUtil.setYR(app, 0.25f);
        assertEquals("7 0.25", MySharedPreUtil.getX(app) + " " + MySharedPreUtil.getYR(app));
        // null and "" name the same file: each of these values is read back through the other
        // name.
        putString(app, null, "s", "v");
        putLong(app, "", "l", 9L);
        putBoolean(app, "f", "b", true);
        assertEquals("v|9|true", getString(app, "", "s", null) + "|" + getLong(app, null, "l", 0) + "|" + getBoolean(app, "f", "b", false));

        Pojo p = new Pojo();
        p.s = "x"; p.i = 5; p.f = 2.5f; p.l = 8; p.b = true;
        putObject(app, "o", p);
        Pojo q = (Pojo) getObject(app, "o", new Pojo());
        assertEquals("x|5|2.5|8|true", q.toString());

        putObjectProperty(app, "o", "i", 6, Pojo.class);
        putStringInObject(app, "o", q, "s", "y");
        assertEquals("y|6|2.5|8|true", getObject(app, "o", q).toString());

        // With the key for s removed, getObject leaves the fresh Pojo's own "s" in place.
        remove(app, "o", k + "s");
        assertEquals("s|6|2.5|8|true", getObject(app, "o", new Pojo()).toString());
        clear(app, "o");
        assertTrue(app.getSharedPreferences("o", 0).getAll().isEmpty());
        clear(app, "");
        // Clearing the empty-named file also drops MySharedPreUtil's x, so the two use the same
        // file.
        assertEquals(0, MySharedPreUtil.getX(app));
    }

    @Test
    public void objectStoreSkipsStaticUnsupportedAndIgnoredFieldsAndUnsupportedValues() {
        Pojo p = new Pojo();
        p.s = "x";
        p.d = 3;
        putObject(app, "o", p, "s", "none");
        putObjectProperty(app, "o", "l", 5L, Pojo.class);
        putObjectProperty(app, "o", "d", 2.0, Pojo.class);
        assertEquals(Set.of(k + "i", k + "f", k + "l", k + "b"), app.getSharedPreferences("o", 0).getAll().keySet());
        // The Long 5L was not written, so l keeps the 1 that putObject stored.
        assertEquals(1L, (long) getLong(app, "o", k + "l", 0));
    }
}
