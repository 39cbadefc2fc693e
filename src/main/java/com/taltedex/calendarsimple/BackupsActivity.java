/*
 * Copies each of the app's databases that exists into a fixed folder on external storage, after
 * making sure of write permission, and shows when the last backup was made. The backup button
 * either requests WRITE_EXTERNAL_STORAGE and waits for onRequestPermissionsResult, or calls backup
 * directly; both paths end in the same method. backupDir, copy and the two name tables are static
 * and not private, so the same folder and file names can be reached from outside this screen.
 */
package com.taltedex.calendarsimple;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backs up the schedule and birthday databases to the folder on external storage that the settings
 * tab's restore reads (doudouBackups/ddnDatabase.db and birthdaydb.db).
 */
public class BackupsActivity extends BaseActivity {

    public static final String BACKUP_DIR = "doudouBackups";
    /** The app's database names and the backup file each is copied to. */
    public static final String[][] DATABASES = {{"ddnDatabase", "ddnDatabase.db"}, {"birthdaydb", "birthdaydb.db"}};

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 12;

    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backups_layout);

        setupTitleBar("数据备份");

        stateText = (TextView) findViewById(R.id.backup_state);
        showState();

        findViewById(R.id.backup_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission the click only asks for it; the copy then runs from
                // onRequestPermissionsResult if the user grants it.
                if (ContextCompat.checkSelfPermission(BackupsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BackupsActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                    return;
                }
                backup();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result when the request is cancelled, does nothing, so the user
        // must tap again.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            backup();
        }
    }

    private void showState() {
        // Only the first database's backup file is checked, and its modification time stands for
        // the whole backup.
        File backup = new File(backupDir(), DATABASES[0][1]);
        if (backup.exists()) {
            stateText.setText("上次备份：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                    .format(new Date(backup.lastModified())));
        } else {
            stateText.setText("还没有备份");
        }
    }

    static File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), BACKUP_DIR);
    }

    private void backup() {
        // Without mounted storage nothing is written and a hint toast is shown.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, R.string.qingcharusdkawanchengtixingshezhicaozuo, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = backupDir();
        dir.mkdirs();
        int copied = 0;
        try {
            for (String[] db : DATABASES) {
                File from = getDatabasePath(db[0]);
                // A database that was never created is skipped instead of failing the backup, and
                // copied counts only the files written.
                if (from.exists()) {
                    copy(from, new File(dir, db[1]));
                    copied++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "备份失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // A copied count of 0 means neither database exists, which gets its own message apart from
        // success.
        Toast.makeText(this, copied > 0 ? "备份成功" : "没有可以备份的数据", Toast.LENGTH_SHORT).show();
        showState();
    }

    static void copy(File from, File to) throws IOException {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        try {
            FileChannel source = in.getChannel();
            // Copies the whole file in one channel transfer; opening the output stream already
            // truncated any earlier backup file.
            source.transferTo(0, source.size(), out.getChannel());
        } finally {
            in.close();
            out.close();
        }
    }
}
