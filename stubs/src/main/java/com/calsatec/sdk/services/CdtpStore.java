package com.calsatec.sdk.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.syvero.tutils.TAppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN part: the SQLite store of the in-process messaging server (see NativeApiServices).
 * One database, cdtp.db in the app's database folder, holds the server side (accounts, domains,
 * groups, mailboxes) and the client side (sessions, messages, cards, contacts, settings) of every
 * account of this machine. Beans are kept as Gson JSON next to the key columns they are looked up
 * by. When the app's context changes (a new Application), the store follows it. Public for the
 * other stand-ins (TNService) only.
 */
public final class CdtpStore extends SQLiteOpenHelper {

    public static final Gson GSON = new Gson();
    private static final String NAME = "cdtp.db";

    private static CdtpStore sInstance;
    private static String sPath;

    private final Context context;

    private CdtpStore(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    static synchronized CdtpStore get() {
        Context context = TAppManager.getContext();
        if (context == null) {
            throw new IllegalStateException("no application context for the messaging store");
        }
        String path = context.getDatabasePath(NAME).getAbsolutePath();
        if (sInstance == null || !path.equals(sPath)) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new CdtpStore(context.getApplicationContext());
            sPath = path;
            NativeApiServices.onStoreOpened();
        }
        return sInstance;
    }

    static SQLiteDatabase db() {
        return get().getWritableDatabase();
    }

    /**
     * A folder under the app's files folder.
     */
    static File dir(String name) {
        File dir = new File(get().context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account(temail TEXT PRIMARY KEY, state INTEGER, code TEXT, pubkey TEXT, created INTEGER)");
        db.execSQL("CREATE TABLE domain(domain TEXT PRIMARY KEY, org INTEGER, invite INTEGER)");
        db.execSQL("CREATE TABLE session(sid TEXT PRIMARY KEY, owner TEXT, talker TEXT, type INTEGER, archived INTEGER DEFAULT 0,"
                + " top INTEGER DEFAULT 0, unread INTEGER DEFAULT 0, active INTEGER DEFAULT 0, last_time INTEGER DEFAULT 0, json TEXT)");
        db.execSQL("CREATE TABLE message(sid TEXT, msg_id TEXT, owner TEXT, sender TEXT, seq INTEGER, parent TEXT,"
                + " content_type INTEGER, ts INTEGER, delivered INTEGER DEFAULT 1, json TEXT, PRIMARY KEY(sid, msg_id))");
        db.execSQL("CREATE INDEX message_seq ON message(sid, seq)");
        db.execSQL("CREATE TABLE doc(kind TEXT, owner TEXT, k TEXT, v TEXT, seq INTEGER, PRIMARY KEY(kind, owner, k))");
        // the server's initial configuration: the domains it serves. invite = registration needs an
        // activation code; org = an organisation domain.
        String[][] domains = {{"t.email", "0", "0"}, {"temail.com", "0", "0"}, {"msgseal.com", "0", "1"},
                {"org.msgseal.com", "1", "1"}};
        for (String[] d : domains) {
            ContentValues cv = new ContentValues();
            cv.put("domain", d[0]);
            cv.put("org", Integer.parseInt(d[1]));
            cv.put("invite", Integer.parseInt(d[2]));
            db.insert("domain", null, cv);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- documents: beans of one kind, per owner, by key ----

    public static <T> T doc(String kind, String owner, String key, Class<T> cls) {
        try (Cursor c = db().rawQuery("SELECT v FROM doc WHERE kind=? AND owner=? AND k=?", new String[]{kind, nz(owner), nz(key)})) {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), cls) : null;
        }
    }

    /**
     * All documents of a kind and owner in the order they were first put.
     */
    public static <T> List<T> docs(String kind, String owner, Class<T> cls) {
        List<T> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT v FROM doc WHERE kind=? AND owner=? ORDER BY seq", new String[]{kind, nz(owner)})) {
            while (c.moveToNext()) {
                list.add(GSON.fromJson(c.getString(0), cls));
            }
        }
        return list;
    }

    /**
     * The keys of the documents of a kind and owner whose value is value.
     */
    public static List<String> docKeys(String kind, String owner, Object value) {
        List<String> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT k FROM doc WHERE kind=? AND owner=? AND v=? ORDER BY seq",
                new String[]{kind, nz(owner), GSON.toJson(value)})) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    public static void putDoc(String kind, String owner, String key, Object value) {
        String json = GSON.toJson(value);
        ContentValues cv = new ContentValues();
        cv.put("v", json);
        SQLiteDatabase db = db();
        if (db.update("doc", cv, "kind=? AND owner=? AND k=?", new String[]{kind, nz(owner), nz(key)}) == 0) {
            cv.put("kind", kind);
            cv.put("owner", nz(owner));
            cv.put("k", nz(key));
            cv.put("seq", System.nanoTime());
            db.insert("doc", null, cv);
        }
    }

    public static boolean deleteDoc(String kind, String owner, String key) {
        return db().delete("doc", "kind=? AND owner=? AND k=?", new String[]{kind, nz(owner), nz(key)}) > 0;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    public static <T> T copy(Object bean, Class<T> cls) {
        return bean == null ? null : GSON.fromJson(GSON.toJson(bean), cls);
    }
}
