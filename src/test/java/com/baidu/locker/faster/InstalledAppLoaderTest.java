/*
 * Robolectric tests of InstalledAppLoader.groupByInitial. It is expected to map an initial letter
 * to the launcher apps filed under it and to skip apps already in the quick list. Apps are
 * registered through QuickOperationsTest.addLauncherApp. The second test checks that a listed
 * entry, icon included, survives a Java serialization round trip.
 */
package com.baidu.locker.faster;

import com.baidu.locker.QuickOperationsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppLoaderTest {

    /**
     * A null list counts as "not present", so a missing group fails the assertion instead of
     * throwing.
     */
    private static boolean has(List<AppInfo> apps, String pkg) {
        if (apps == null) return false;
        for (AppInfo app : apps) {
            if (pkg.equals(app.pkg)) return true;
        }
        return false;
    }

    @Test
    public void appsAreGroupedByTheInitialOfTheirLabelOrItsPinyin() {
        QuickOperationsTest.addLauncherApp("com.example.zebra", "zebra");
        // A label in Chinese characters is expected under the initial of its pinyin, "W".
        QuickOperationsTest.addLauncherApp("com.example.chat", "微信");
        // A label starting with a digit is expected under "#", with "#" as its sortLetters too.
        QuickOperationsTest.addLauncherApp("com.example.numbers", "123 Go");
        QuickOperationsTest.addLauncherApp("com.example.mail", "Mail");
        List<AppInfo> quick = new ArrayList<AppInfo>();
        quick.add(QuickOperationsTest.app("com.example.mail", "Mail"));

        // The quick list holds the mail app, so it must not appear under "M".
        Map<String, List<AppInfo>> groups = InstalledAppLoader.groupByInitial(RuntimeEnvironment.getApplication(), quick);

        assertTrue(has(groups.get("Z"), "com.example.zebra"));
        assertTrue(has(groups.get("W"), "com.example.chat"));
        assertTrue(has(groups.get("#"), "com.example.numbers"));
        assertEquals("#", groups.get("#").get(0).sortLetters);
        // an app already in the quick grid is not offered again
        assertFalse(has(groups.get("M"), "com.example.mail"));
    }

    @Test
    public void aListedAppWithItsIconSurvivesSerialization() throws Exception {
        QuickOperationsTest.addLauncherApp("com.example.zebra", "zebra");
        // A null quick list is passed, so nothing is excluded.
        AppInfo app = InstalledAppLoader.groupByInitial(RuntimeEnvironment.getApplication(), null).get("Z").get(0);
        assertNotNull(app.icon);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes and reads the entry through in-memory streams. The copy must keep pkg and an
        // equal intent even though the original carries an icon.
        new ObjectOutputStream(bytes).writeObject(app);
        AppInfo copy = (AppInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("com.example.zebra", copy.pkg);
        assertEquals(app.intent, copy.intent);
    }
}
