package com.syvero.tebackup.interfaces;

/**
 * STAND-IN for the listener interface of the key-backup module (teBackup), which is not part of this
 * repository: the module calls onCPBackup(uid) when a CP (key pair) has been backed up and
 * onCPImport(uid) when one has been imported. toon://teBackup/addCPListener hands it to the stand-in
 * module (com.syvero.tebackup.TeBackupProvider), which keeps it per CP type.
 */
public interface ICPListener {

    void onCPBackup(String uid);

    void onCPImport(String uid);
}
