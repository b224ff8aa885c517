package app.db.ormlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import db.crypto.Database2;
import db.crypto.OpenHelper;
import db.crypto.Statement;
import db.crypto.wrap.OpenHelperImpl;

/**
 * The two wrapper families over one database interface (plain Android ORMLite, and the encrypted engine) run the same
 * callback: tables made in onCreate, rows written through a compiled statement with bound values and through an ORMLite
 * Dao, read back with a parameterised query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseWrappersTest {

    @DatabaseTable(tableName = "note")
    public static class Note {
        @DatabaseField(generatedId = true)
        int id;
        @DatabaseField
        String text;
    }

    /** The app side of a helper: creates the tables and counts its lifecycle calls. */
    static class Callback implements OpenHelper {
        int created;
        int opened;

        @Override
        public void onCreate(Database2 db, ConnectionSource connectionSource) {
            created++;
            db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
            try {
                TableUtils.createTable(connectionSource, Note.class);
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onOpen(Database2 db) {
            opened++;
        }

        @Override public void close() { }
        @Override public ConnectionSource getConnectionSource() { return null; }
        @Override public <D extends Dao<T, ?>, T> D getDao(Class<T> entityClass) { return null; }
        @Override public String getDatabaseName() { return null; }
        @Override public Database2 getReadableDatabase() { return null; }
        @Override public Object getReal() { return null; }
        @Override public Database2 getWritableDatabase() { return null; }
        @Override public void onConfigure(Database2 db2) { }
        @Override public void onDowngrade(Database2 db2, int oldVersion, int newVersion) { }
        @Override public void onUpgrade(Database2 db2, ConnectionSource cs, int oldVersion, int newVersion) { }
        @Override public void setPassword(String password) { }
        @Override public void setWriteAheadLoggingEnabled(boolean value) { }
    }

    @Test
    public void androidOrmLiteFamilyStoresAndReads() throws Exception {
        Callback callback = new Callback();
        OpenHelper helper = new OrmLiteSqliteOpenHelperWrapper(RuntimeEnvironment.getApplication(), "plain.db", null, 1, callback);
        exercise(helper, callback);
    }

    @Test
    public void encryptedEngineFamilyStoresAndReads() throws Exception {
        Callback callback = new Callback();
        OpenHelper helper = new OpenHelperImpl(RuntimeEnvironment.getApplication(), "crypt.db", null, 1, callback);
        helper.setPassword("secret");
        exercise(helper, callback);
    }

    private static void exercise(OpenHelper helper, Callback callback) throws Exception {
        Database2 db = helper.getWritableDatabase();
        assertEquals(1, callback.created);
        assertTrue(callback.opened >= 1);

        db.beginTransaction();
        Statement insert = db.compileStatement("INSERT INTO kv (k, v) VALUES (?, ?)");
        insert.bindString(1, "a");
        insert.bindString(2, "x'; DROP TABLE kv; --");
        insert.executeInsert();
        insert.close();
        db.setTransactionSuccessful();
        db.endTransaction();

        db.beginTransaction();
        db.execSQL("INSERT INTO kv (k, v) VALUES (?, ?)", new Object[]{"b", "rolled back"});
        db.endTransaction();

        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k = ?", new String[]{"a"});
        assertTrue(cursor.moveToFirst());
        assertEquals("x'; DROP TABLE kv; --", cursor.getString(0));
        cursor.close();
        assertEquals(1, helper.getReadableDatabase().compileStatement("SELECT COUNT(*) FROM kv").simpleQueryForLong());

        Dao<Note, Integer> dao = helper.getDao(Note.class);
        Note note = new Note();
        note.text = "hello";
        dao.create(note);
        assertEquals("hello", dao.queryForId(note.id).text);
        assertEquals(1, dao.countOf());
        helper.close();
    }
}
