package tech.galvedex.supamamasug.send_emails;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tech.galvedex.supamamasug.R;

/**
 * Shows the mail service's answer to an order, given in the "message" extra.
 */
public class DisplayMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_message);

        TextView message = findViewById(R.id.message);
        message.setText(getIntent().getStringExtra("message"));
    }
}
