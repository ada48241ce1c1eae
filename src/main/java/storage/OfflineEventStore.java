package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;

import java.util.ArrayList;
import java.util.List;

import sas.mobile.collector.JsonMapper;
import sas.mobile.util.Logger;

/**
 * The collector's offline database, set up at initialization: it keeps the events that could not
 * be posted until they are taken to be sent again. Callers lock the instance around open and close.
 */
public class OfflineEventStore extends SQLiteOpenHelper {

    private static final String TAG = "GeofenceSetup";

    private static OfflineEventStore instance;

    private final JsonMapper mapper = new JsonMapper();
    private SQLiteDatabase database;

    private OfflineEventStore(Context context) {
        super(context, "sas_collector.db", null, 1);
    }

    /** Sets up the store; getInstance stays null when that fails. */
    public static synchronized void initialize(Context context) {
        try {
            if (instance == null) {
                instance = new OfflineEventStore(context.getApplicationContext());
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "Offline storage unavailable: %s", e.getMessage());
        }
    }

    public static synchronized OfflineEventStore getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    @Override
    public void close() {
        database = null;
        super.close();
    }

    public void storeEvents(List events) {
        database.beginTransaction();
        try {
            for (Object event : events) {
                ContentValues values = new ContentValues();
                values.put("json", mapper.toJson(event));
                database.insertOrThrow("events", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Returns the stored events, oldest first, and removes them from the store. */
    public List<MobileEvent> takeEvents() {
        List<MobileEvent> events = new ArrayList<>();
        long last = 0;
        try (Cursor cursor = database.query("events", new String[] {"id", "json"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                last = cursor.getLong(0);
                events.add((MobileEvent) mapper.fromJson(cursor.getString(1), MobileEvent.class));
            }
        }
        database.delete("events", "id <= ?", new String[] {Long.toString(last)});
        return events;
    }
}
