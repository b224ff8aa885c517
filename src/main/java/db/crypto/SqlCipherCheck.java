/*
 * Checks whether the encrypted SQLite class can be loaded and caches the answer in two static
 * flags.
 */
package db.crypto;

public class SqlCipherCheck {
    private static boolean checked;
    private static boolean available;

    public static boolean isSqlCipherAvailable() {
        if (checked) {
            return available;
        }

        try {
            Class<?> clazz = Class.forName("com.alibaba.sqlcrypto.sqlite.SQLiteDatabase");
            available = clazz != null;
        } catch (Exception e) {
            available = false;
        } finally {
            // This flag is set even when the lookup fails, so later calls return the cached result
            // without retrying.
            checked = true;
        }

        return available;
    }
}
