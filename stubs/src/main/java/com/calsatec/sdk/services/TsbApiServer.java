package com.calsatec.sdk.services;

import android.content.Context;
import android.util.Base64;

import com.syvero.tdns.utils.FileReaderWirter;
import com.syvero.tutils.TAppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the TSB secure key store (a native library of the messaging SDK): keeps the login
 * key, the "common" key pairs and the per-account certificates (CFS) it is given or generates, in
 * files under files/tsb/. Certificate and common-key backups are files encrypted with the given
 * password (PBKDF2 + AES-GCM).
 */
public class TsbApiServer {

    private static final TsbApiServer INSTANCE = new TsbApiServer();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Positive handle of the current login-key session; 0 means none. */
    private long loginHandle;

    public static TsbApiServer get() {
        return INSTANCE;
    }

    /**
     * Imports the certificate backup at path (made by tsbGetBkCFS) for temail. 0 on success, -1
     * no such file, -2 the backup belongs to another account, -3 wrong password or damaged file.
     */
    public synchronized long tsbRestoreCFS(String temail, String pwd, String path, String extra) {
        JSONObject backup = readJson(path == null ? null : new File(path));
        if (backup == null) {
            return -1;
        }
        if (!"cfs".equals(backup.optString("type")) || !backup.optString("temail").equals(temail)) {
            return -2;
        }
        String keys = decrypt(backup, pwd);
        if (keys == null) {
            return -3;
        }
        return writeText(new File(dir("cfs"), fileName(temail)), keys) ? 0 : -1;
    }

    /**
     * Exports temail's certificate (its key pair, made here on first use) into the file certName
     * (a bare name goes to files/tsb/backup), encrypted with pwd. Returns the file path, or null.
     */
    public synchronized String tsbGetBkCFS(String temail, String pwd, String certName, String extra) {
        if (isEmpty(temail) || isEmpty(pwd) || isEmpty(certName)) {
            return null;
        }
        File cfs = new File(dir("cfs"), fileName(temail));
        String keys = readText(cfs);
        if (keys == null) {
            keys = newKeyPair(temail);
            if (keys == null || !writeText(cfs, keys)) {
                return null;
            }
        }
        File out = certName.contains(File.separator) ? new File(certName) : new File(dir("backup"), certName);
        JSONObject backup = encrypt(keys, pwd);
        if (backup == null) {
            return null;
        }
        try {
            backup.put("type", "cfs").put("temail", temail).put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return null;
        }
        return writeText(out, backup.toString()) ? out.getAbsolutePath() : null;
    }

    /**
     * Opens the key store with the login password. The first call sets the password. Returns a
     * positive session handle, or 0 when the password does not match.
     */
    public synchronized long tsbLoginKey(String pwd) {
        if (isEmpty(pwd)) {
            return 0;
        }
        File key = new File(dir(null), "login.key");
        if (!key.exists()) {
            writeText(key, saltedHash(pwd, null));
        } else if (!matches(pwd)) {
            return 0;
        }
        loginHandle = loginHandle + 1 + RANDOM.nextInt(1000);
        return loginHandle;
    }

    public synchronized boolean tsbResetLoginKey(String oldPwd, String newPwd) {
        if (isEmpty(newPwd) || !matches(oldPwd)) {
            return false;
        }
        return writeText(new File(dir(null), "login.key"), saltedHash(newPwd, null));
    }

    /**
     * 0 when pwd is the login password, -1 otherwise (also when none is set).
     */
    public synchronized long tsbCheckLoginKey(String pwd) {
        return matches(pwd) ? 0 : -1;
    }

    public synchronized String getTSBCommonUid() {
        return readText(new File(dir("common"), "current"));
    }

    /**
     * Makes a key pair for uid, keeps it and makes uid the current common uid.
     */
    public synchronized boolean generateTSBCommon(String uid) {
        if (isEmpty(uid)) {
            return false;
        }
        String keys = newKeyPair(uid);
        return keys != null && writeText(new File(dir("common"), fileName(uid) + ".key"), keys)
                && writeText(new File(dir("common"), "current"), uid);
    }

    /**
     * The public key (Base64) of uid's common key pair, or null when there is none. The public
     * key needs no password.
     */
    public synchronized String getTSBCommonKey(String uid, String pwd) {
        JSONObject keys = readJson(isEmpty(uid) ? null : new File(dir("common"), fileName(uid) + ".key"));
        return keys == null ? null : keys.optString("pub", null);
    }

    /**
     * Drops uid's common key pair (and uid as the current one); false when it had none.
     */
    public synchronized boolean removeTSBCommon(String uid) {
        if (isEmpty(uid)) {
            return false;
        }
        if (uid.equals(getTSBCommonUid())) {
            new File(dir("common"), "current").delete();
        }
        return new File(dir("common"), fileName(uid) + ".key").delete();
    }

    public synchronized void destroyTSBCommon() {
        File[] files = dir("common").listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Writes every common key pair into one backup file and returns its path (null when there is
     * nothing to back up).
     */
    public synchronized String backTSBCommon() {
        File[] files = dir("common").listFiles();
        JSONArray list = new JSONArray();
        if (files != null) {
            for (File f : files) {
                JSONObject keys = f.getName().endsWith(".key") ? readJson(f) : null;
                if (keys != null) {
                    list.put(keys);
                }
            }
        }
        if (list.length() == 0) {
            return null;
        }
        File out = new File(dir("backup"), "common_" + System.currentTimeMillis() + ".bak");
        try {
            JSONObject backup = new JSONObject().put("type", "common").put("time", System.currentTimeMillis())
                    .put("current", getTSBCommonUid()).put("keys", list);
            return writeText(out, backup.toString()) ? out.getAbsolutePath() : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Restores the common keys of a backTSBCommon file. Returns how many were restored, or -1.
     */
    public synchronized long restorTSBCommon(String path) {
        JSONObject backup = readJson(path == null ? null : new File(path));
        JSONArray list = backup == null || !"common".equals(backup.optString("type")) ? null : backup.optJSONArray("keys");
        if (list == null) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject keys = list.optJSONObject(i);
            String uid = keys == null ? null : keys.optString("uid", null);
            if (uid != null && writeText(new File(dir("common"), fileName(uid) + ".key"), keys.toString())) {
                count++;
            }
        }
        String current = backup.optString("current", null);
        if (current != null && !"null".equals(current)) {
            writeText(new File(dir("common"), "current"), current);
        }
        return count;
    }

    /**
     * For each backup file path: a JSON object with path, exists, and for a readable backup its
     * type, time, size and account (temail) or uids.
     */
    public synchronized String tsbGetBackFileInfo(ArrayList<String> paths) {
        JSONArray result = new JSONArray();
        try {
            for (String path : paths) {
                File f = path == null ? null : new File(path);
                JSONObject info = new JSONObject().put("path", path).put("exists", f != null && f.isFile());
                JSONObject backup = readJson(f);
                if (backup != null) {
                    info.put("type", backup.optString("type")).put("time", backup.optLong("time")).put("size", f.length());
                    if (backup.has("temail")) {
                        info.put("temail", backup.optString("temail"));
                    }
                    JSONArray keys = backup.optJSONArray("keys");
                    if (keys != null) {
                        JSONArray uids = new JSONArray();
                        for (int i = 0; i < keys.length(); i++) {
                            JSONObject k = keys.optJSONObject(i);
                            if (k != null) {
                                uids.put(k.optString("uid"));
                            }
                        }
                        info.put("uids", uids);
                    }
                }
                result.put(info);
            }
        } catch (JSONException e) {
            return null;
        }
        return result.toString();
    }

    // ---- files and crypto ----

    private boolean matches(String pwd) {
        String stored = readText(new File(dir(null), "login.key"));
        if (stored == null || pwd == null) {
            return false;
        }
        String salt = stored.substring(0, stored.indexOf(':'));
        return stored.equals(saltedHash(pwd, salt));
    }

    private static String saltedHash(String pwd, String salt) {
        if (salt == null) {
            byte[] s = new byte[8];
            RANDOM.nextBytes(s);
            salt = Base64.encodeToString(s, Base64.NO_WRAP);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            byte[] hash = md.digest(pwd.getBytes(StandardCharsets.UTF_8));
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newKeyPair(String owner) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256, RANDOM);
            KeyPair pair = generator.generateKeyPair();
            return new JSONObject().put("uid", owner)
                    .put("pub", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .put("priv", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .toString();
        } catch (GeneralSecurityException | JSONException e) {
            return null;
        }
    }

    private static byte[] derive(String pwd, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    private static JSONObject encrypt(String plain, String pwd) {
        try {
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            RANDOM.nextBytes(salt);
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derive(pwd, salt), "AES"), new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("salt", Base64.encodeToString(salt, Base64.NO_WRAP))
                    .put("iv", Base64.encodeToString(iv, Base64.NO_WRAP))
                    .put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (GeneralSecurityException | JSONException e) {
            return null;
        }
    }

    private static String decrypt(JSONObject backup, String pwd) {
        if (pwd == null) {
            return null;
        }
        try {
            byte[] salt = Base64.decode(backup.getString("salt"), Base64.NO_WRAP);
            byte[] iv = Base64.decode(backup.getString("iv"), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derive(pwd, salt), "AES"), new GCMParameterSpec(128, iv));
            byte[] plain = cipher.doFinal(Base64.decode(backup.getString("data"), Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private static File dir(String sub) {
        Context context = TAppManager.getContext();
        File dir = new File(context.getFilesDir(), sub == null ? "tsb" : "tsb/" + sub);
        dir.mkdirs();
        return dir;
    }

    private static String fileName(String name) {
        return name.replaceAll("[^A-Za-z0-9._@-]", "_");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static JSONObject readJson(File file) {
        String text = readText(file);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String readText(File file) {
        return file == null || !file.isFile() ? null : FileReaderWirter.readToString(file.getPath());
    }

    private static boolean writeText(File file, String text) {
        return FileReaderWirter.writeToString(file.getPath(), text);
    }
}
