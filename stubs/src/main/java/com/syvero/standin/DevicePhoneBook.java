package com.syvero.standin;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the phone's own address book (the system contacts provider, ContactsContract), which
 * the app reads when importing phone contacts. The entries (name and phone number, as the phone's
 * owner saved them) are kept on this machine in the preferences file "standin_phonebook"; reading
 * them needs the READ_CONTACTS permission, as on a phone.
 */
public final class DevicePhoneBook {

    private static final String PREFS = "standin_phonebook";
    private static final String KEY = "entries";

    private DevicePhoneBook() {
    }

    /**
     * Saves an entry in the phone's address book (what the phone's owner does in the contacts app).
     */
    public static void add(Context context, String name, String phone) {
        JSONArray all = load(context);
        try {
            JSONObject entry = new JSONObject();
            entry.put("name", name);
            entry.put("phone", phone);
            all.put(entry);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        prefs(context).edit().putString(KEY, all.toString()).apply();
    }

    /**
     * Every entry as {name, phone}.
     *
     * @throws SecurityException without the READ_CONTACTS permission
     */
    public static List<String[]> readAll(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("reading the address book needs " + Manifest.permission.READ_CONTACTS);
        }
        JSONArray all = load(context);
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.optJSONObject(i);
            if (entry != null) {
                list.add(new String[]{entry.optString("name"), entry.optString("phone")});
            }
        }
        return list;
    }

    private static JSONArray load(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
