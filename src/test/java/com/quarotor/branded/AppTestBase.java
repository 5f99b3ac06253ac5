/*
 * A Robolectric base for the tests, with helpers to reach the application, store Realm rows, and
 * read back service commands and analytics events as short strings.
 */
package com.quarotor.branded;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BrandedApplication app() {
        return BrandedApplication.getContext();
    }

    protected static void store(RealmObject... rows) {
        Realm realm = Realm.getDefaultInstance();
        // All rows go in one transaction, and copyToRealm stores copies of the unmanaged objects
        // passed in.
        realm.beginTransaction();
        for (RealmObject row : rows) {
            realm.copyToRealm(row);
        }
        realm.commitTransaction();
        realm.close();
    }

    /** The next service command sent, as "StreamService PLAY", or null. */
    protected static String nextCommand() {
        Intent intent = shadowOf(app()).getNextStartedService();
        // Strips the package from the class name and the prefix from the action, so StreamService
        // with ACTION_PLAYER_PLAY reads StreamService PLAY. Each call consumes one started
        // service.
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "") + " "
                + intent.getAction().replace("com.quarotor.k1025.ACTION_PLAYER_", "");
    }

    /** The analytics events logged so far. */
    protected static List<String> events() {
        // Messages logged under the FirebaseAnalytics tag, compared as strings such as podcast
        // action=play show=Morning title=Ep 4.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
