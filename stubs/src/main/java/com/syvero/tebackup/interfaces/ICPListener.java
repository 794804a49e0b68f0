package com.syvero.tebackup.interfaces;

/**
 * STAND-IN for the listener interface of the key-backup module (teBackup), which is not part of this
 * repository: the module calls onCPBackup(uid) when a CP (key pair) has been backed up and
 * onCPImport(uid) when one has been imported. Here only the interface exists; the routes that take
 * such a listener (toon://teBackup/addCPListener) have no module in this build and reject.
 */
public interface ICPListener {

    void onCPBackup(String uid);

    void onCPImport(String uid);
}
