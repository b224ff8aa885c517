/*
 * Stand-in for the obfuscated library class d.c.a.e.FeatureCheck, which says whether call-log rows may be
 * read by column position. The call_log table of this app (MyDBUserDatabaseHelper) keeps the positional
 * layout CallLogBean expects, so the check passes.
 */
package d.c.a.e;

public class FeatureCheck {
    public static boolean isEnabled() {
        return true;
    }
}
