/*
 * Shows the login layout as a screen saver that closes on the first touch of content_view; back is
 * swallowed, so a touch is the only way out. The listener returns false, leaving the touch
 * unconsumed.
 */
package be.rennetra.combowarehouse.activities.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import be.rennetra.combowarehouse.R;

public class ScreenSaverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_warehouse_app);

        findViewById(R.id.content_view).setOnTouchListener((v, event) -> {
            finish();
            return false;
        });
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }
}
