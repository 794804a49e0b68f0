package com.syvero.tebackup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN page of the key-backup module teBackup (see {@link TeBackupProvider}): lists the accounts
 * whose key pair is backed up. Opened by selectImport it imports the given uid at once, or the
 * account tapped in the list, and answers RESULT_OK with the imported uids under "successList".
 */
public class TeBackupActivity extends Activity {

    static final String EXTRA_IMPORT = "import";
    static final String EXTRA_UID = "uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean importing = getIntent().getBooleanExtra(EXTRA_IMPORT, false);
        String uid = getIntent().getStringExtra(EXTRA_UID);
        if (importing && uid != null) {
            answer(uid);
            return;
        }
        List<String> uids = TeBackupProvider.backedUp();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(row(uids.isEmpty() ? "No backed-up accounts" : "Backed-up accounts"));
        for (final String backedUp : uids) {
            TextView row = row(backedUp);
            if (importing) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(backedUp);
                    }
                });
            }
            list.addView(row);
        }
        ScrollView page = new ScrollView(this);
        page.addView(list);
        setContentView(page);
    }

    private TextView row(String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setPadding(40, 30, 40, 30);
        return row;
    }

    private void answer(String uid) {
        ArrayList<String> imported = new ArrayList<>();
        if (TeBackupProvider.importCP(uid)) {
            imported.add(uid);
        } else {
            Toast.makeText(this, "No backup of " + uid + " to import", Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("successList", imported));
        finish();
    }
}
