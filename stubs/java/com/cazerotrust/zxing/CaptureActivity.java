/*
 * Stand-in for the QR scanner library's CaptureActivity (no camera, no decoding): the user types or
 * pastes the text a scan would read, and it is returned as the SCAN_RESULT extra, as the scanner does.
 */
package com.cazerotrust.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(getIntent().getStringExtra("labelText"));
        EditText input = new EditText(this);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, input.getText().toString()));
            finish();
        });
        root.addView(label);
        root.addView(input);
        root.addView(done);
        setContentView(root);
    }
}
