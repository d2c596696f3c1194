/*
 * Keeps snapshot records and key/value pairs in a SQLite database whose file name depends on the
 * store type, using schema version 6. Snapshots are stored as a timestamp plus their JSON text,
 * and are later read back, counted, or deleted by the hash of their JSON. open() checks whether
 * the database is ready: if it is not, it submits a single creation task to the shared executor
 * and hands back a pending transaction, and otherwise it returns a database-backed transaction.
 * The created and upgrading flags tie these steps together: openWritable sets created, and
 * scheduleCreate sets upgrading.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper implements Settings {
    static final String TAG = DatabaseHelper.class.getSimpleName();
    private Context context;
    private final String databaseName;
    private final ThreadPoolExecutor executor;
    /**
     * Set to true by scheduleCreate when the creation task is submitted. While it is true and
     * created is not, databaseExists reports false, and later calls cannot submit a second task.
     */
    private AtomicBoolean upgrading = new AtomicBoolean(false);
    /**
     * Set by openWritable after onCreate has run on this instance. Once it is true, databaseExists
     * answers true without touching the file system, and scheduleCreate does nothing.
     */
    private AtomicBoolean created = new AtomicBoolean(false);
    /**
     * Holds one provider per StoreType, shared by all callers and guarded by the static
     * synchronization of getInstance.
     */
    private static Map<StoreType, SettingsProvider> instances = new HashMap<StoreType, SettingsProvider>();

    /**
     * The first call for a type builds a SqlStore from the given context and executor. Every later
     * call for that type returns the same object and ignores its own arguments.
     */
    public static synchronized SettingsProvider getInstance(Context context, StoreType type, ThreadPoolExecutor executor) {
        if (!instances.containsKey(type)) {
            SqlStore shared = new SqlStore(context, type, executor);
            instances.put(type, shared);
        }
        return instances.get(type);
    }

    public DatabaseHelper(Context context, StoreType type, ThreadPoolExecutor executor) {
        // Opening a file created at a lower version makes SQLiteOpenHelper call onUpgrade.
        super(context, nameFor(type), null, 6);
        this.databaseName = nameFor(type);
        this.context = context;
        this.executor = executor;
    }

    private static String nameFor(StoreType type) {
        try {
            // This is a reference comparison, so a null type does not throw here; it simply gets
            // the non-PRIMARY name.
            return type == StoreType.PRIMARY ? STRINGS[29] : STRINGS[28];
        } catch (NullPointerException nPE) {
            throw nPE;
        }
    }

    @Override
    public void recreate() {
        // Runs two statements on the writable handle, then rebuilds the schema through onCreate on
        // that same handle.
        SQLiteDatabase database = getWritableDatabase();
        SdkLogger.warning(TAG, new StringBuilder().append(STRINGS[21]).append(databaseName).toString());
        database.execSQL(STRINGS[19]);
        database.execSQL(STRINGS[20]);
        onCreate(database);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(STRINGS[12]);
        database.execSQL(STRINGS[11]);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            database.execSQL(STRINGS[15]);
            database.execSQL(STRINGS[17]);
            database.execSQL(STRINGS[13]);
            database.execSQL(STRINGS[16]);
            database.execSQL(STRINGS[18]);
            if (oldVersion < 5) {
                database.execSQL(STRINGS[14]);
            }
        } catch (NullPointerException nPE) {
            throw nPE;
        }

        onCreate(database);
    }

    private void insertSnapshot(SQLiteDatabase database, Record record) throws JSONException {
        try {
            if (record == null)
                throw new NullPointerException();
        } catch (NullPointerException nPE) {
            throw nPE;
        }

        // Each row stores the record's timestamp and its JSON text. insert returns -1 on failure,
        // which is only logged, so the caller continues. A JSONException from toJson propagates up
        // to insertSnapshots.
        ContentValues values = new ContentValues();
        values.put(STRINGS[24], Long.valueOf(record.timestamp));
        values.put(STRINGS[23], record.toJson().toString());
        long id = database.insert(STRINGS[25], null, values);
        try {
            if (id == -1) {
                SdkLogger.errorTagged(TAG, STRINGS[22]);
            }
        } catch (NullPointerException nPE) {
            throw nPE;
        }
        return;
    }

    void insertSnapshots(SQLiteDatabase database, List<Record> snapshots) {

        // A null list and an empty list both just log and return without writing anything.
        if (snapshots == null) {
            SdkLogger.warning(TAG, STRINGS[40]);
            return;
        }

        if (snapshots.isEmpty()) {
            SdkLogger.warning(TAG, STRINGS[39]);
            return;
        }

        // Records are inserted one at a time. A record that fails to serialize is logged and
        // skipped, and the remaining records are still written.
        for (Record snapshot : snapshots) {
            try {
                insertSnapshot(database, snapshot);
            } catch (JSONException e) {
                SdkLogger.exception(TAG, STRINGS[38], e);
            }
            // When breakLoops is set, the loop stops after the first record.
            if (Apptimize.breakLoops)
                break;
        }
    }

    final List<JSONObject> queryAllJson(SQLiteDatabase database) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        Cursor c = null;

        try {
            // Parses the first column of each row as JSON. Rows that fail to parse are logged and
            // skipped, so the list can be shorter than the row count. Any other exception ends the
            // scan and returns whatever was collected so far.
            c = database.rawQuery(STRINGS[36], new String[0]);
            // On an empty result, isAfterLast is already true here, so the method returns an empty
            // list.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                try {
                    JSONObject json = new JSONObject(c.getString(0));
                    list.add(json);
                } catch (JSONException e) {
                    SdkLogger.exception(TAG, STRINGS[35], e);
                }
                c.moveToNext();

                if (Apptimize.breakLoops)
                    break;
            }
        } catch (Exception e) {
            SdkLogger.exception(TAG, STRINGS[34], e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    final int queryCount(SQLiteDatabase database) {
        int count = 0;
        Cursor c = null;
        try {
            // Only the first column of the first row is read; the result is 0 when there are no
            // rows or the query fails.
            c = database.rawQuery(STRINGS[32], new String[0]);
            c.moveToFirst();

            while (!c.isAfterLast()) {
                count = c.getInt(0);
                break;
            }
        } catch (Exception e) {
            SdkLogger.exception(TAG, STRINGS[33], e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    JSONObject queryLatestJson(SQLiteDatabase database) {
        Cursor c = null;
        JSONObject mostRecent = null;
        try {
            // Column 0 holds the stored hash and column 1 the JSON. A hash mismatch is only
            // logged, and the JSON is still returned. An empty result or a parse failure returns
            // null.
            c = database.rawQuery(STRINGS[3], new String[0]);
            if (c.getCount() > 0) {
                c.moveToFirst();
                JSONObject json = new JSONObject(c.getString(1));
                try {
                    // the stored hash must match the hash of the stored JSON
                    if (Record.hashOf(json) != c.getLong(0)) {
                        SdkLogger.errorTagged(TAG, STRINGS[1]);
                    }
                } catch (JSONException e) {
                    throw e;
                }
                mostRecent = json;
            }
        } catch (JSONException e) {
            SdkLogger.exception(TAG, STRINGS[2], e);
        } catch (Exception e) {
            SdkLogger.exception(TAG, STRINGS[0], e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mostRecent;
    }

    void deleteSnapshots(SQLiteDatabase database, List<JSONObject> snapshots) {
        StringBuilder where = new StringBuilder();
        // Joins the hashes with the STRINGS[10] separator, which is added only once the builder is
        // non-empty. For example, hashes 11, 22 and 33 become 11, separator, 22, separator, 33. A
        // snapshot whose hash fails is left out, so the deleted count falls short of the list
        // size.
        for (int i = 0; i != snapshots.size(); i++) {
            try {
                long hash = Record.hashOf(snapshots.get(i));
                where.append(where.length() != 0 ? STRINGS[10] : "")
                        .append(hash);
            } catch (JSONException e) {
                SdkLogger.exception(TAG, STRINGS[6], e);
            }
            if (Apptimize.breakLoops)
                break;
        }

        int affected = database.delete(STRINGS[5],
                STRINGS[9] + where.toString() + "",
                new String[0]);
        // A count mismatch is logged at info level only, and no retry follows.
        if (affected != snapshots.size()) {
            SdkLogger.info(TAG, STRINGS[7] + snapshots.size() + STRINGS[8] + affected);
        }
        return;
    }

    /**
     * A null key or value throws NullPointerException before anything is written, and a failed
     * insert (-1) is only logged.
     */
    void insertPair(SQLiteDatabase database, String key, String value) {
        try {
            if (key == null)
                throw new NullPointerException();
        } catch (NullPointerException nPE) {
            throw nPE;
        }
        try {
            if (value == null)
                throw new NullPointerException();
        } catch (NullPointerException nPE) {
            throw nPE;
        }

        ContentValues values = new ContentValues();
        values.put("", key);
        values.put("", value);

        long id = database.insert(STRINGS[27], null, values);
        try {
            if (id == -1)
                SdkLogger.errorTagged(TAG, STRINGS[26]);
        } catch (NullPointerException nPE) {
            throw nPE;
        }
        return;
    }

    void deleteByKey(SQLiteDatabase database, String key) {
        try {
            if (key == null)
                throw new NullPointerException();
        } catch (NullPointerException nPE) {
            throw nPE;
        }
        // The key is bound as a statement argument instead of being concatenated into the SQL.
        database.execSQL(STRINGS[4], new Object[]{key});
    }

    String queryString(SQLiteDatabase database, String key) {
        String value = null;
        Cursor c = null;

        try {
            // Returns the first column of the first matching row. It returns null when no row
            // matches or the query fails, and the error log includes the key.
            c = database.rawQuery(STRINGS[30], new String[]{key});
            c.moveToFirst();

            while (!c.isAfterLast()) {
                value = c.getString(0);
                break;
            }
        } catch (Exception e) {
            SdkLogger.exception(TAG, new StringBuilder().append(STRINGS[31]).append(key).toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return value;
    }

    /**
     * The order of checks matters. created wins first; then a pending creation forces false, so
     * callers keep receiving pending transactions while the task runs; only then is the file
     * checked on disk.
     */
    private synchronized boolean databaseExists() {
        try {
            if (created.get())
                return true;
        } catch (NullPointerException nPE) {
            throw nPE;
        }

        try {
            if (upgrading.get())
                return false;
        } catch (NullPointerException nPE) {
            throw nPE;
        }
        return context.getDatabasePath(databaseName).exists();
    }

    private void scheduleCreate() {
        try {
            if (created.get())
                return;
        } catch (NullPointerException nPE) {
            throw nPE;
        }

        // compareAndSet lets only one caller submit a DispatchTask for this helper, even if
        // several race to get here.
        if (upgrading.compareAndSet(false, true)) {
            SdkLogger.infoNoRecord(TAG, new StringBuilder().append(STRINGS[37]).append(databaseName).toString());
            executor.submit(new DispatchTask(this));
        }
    }

    final SQLiteDatabase openWritable() {
        // getWritableDatabase can itself run onCreate or onUpgrade. The created flag then makes
        // this method run onCreate once more on the open handle, once per helper instance.
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (!created.get()) {
                onCreate(db);
                created.set(true);
            }
        } catch (NullPointerException nPE) {
            throw nPE;
        }
        return db;
    }

    @Override
    public synchronized Transaction open() {
        try {
            if (!databaseExists()) {
                scheduleCreate();
                return new PendingTransaction(this);
            }
        } catch (NullPointerException nPE) {
            throw nPE;
        }
        return new DatabaseTransaction(this);
    }

    @Override
    public RecordWriter createAdapter() {
        // Returns a new writer bound to this helper on every call, without checking whether the
        // database exists.
        return new DatabaseWriteTransaction(this);
    }

    private static final String[] STRINGS;

    // Decodes the XOR-encoded string table once at class load
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        int[] key = {86, 94, 39, 62, 108};
        String[] decoded = new String[encoded.length];
        // Character j of each entry is combined with key[j % 5], so the key repeats every five
        // characters; for example, character 5 uses key[0] again. Each result is interned before
        // being stored in STRINGS.
        for (int i = 0; i < encoded.length; i++) {
            char[] s = encoded[i].toCharArray();
            for (int j = 0; j < s.length; j++) {
                s[j] = (char) (s[j] ^ key[j % 5]);
            }
            decoded[i] = new String(s).intern();
        }
        STRINGS = decoded;
    }
}
