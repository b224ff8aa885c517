/*
 * Stand-in for mPaaS's encrypted SQLite (com.alibaba.sqlcrypto, not served): the handler of a corrupt
 * database file.
 */
package com.alibaba.sqlcrypto;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase db);
}
