/*
 * Shows one shipping image full screen: the image path arrives as the postPath intent extra, and
 * Glide loads it into the single ImageView after the base activity's creation has run.
 */
package be.rennetra.combowarehouse.activities.shipping;

import android.os.Bundle;
import android.widget.ImageView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboActivity;

import com.bumptech.glide.Glide;

import java.util.Objects;

/**
 * This Activity load the users shipping images in a fullview.
 *
 */
public class FullImageActivity extends ComboActivity {
    private ImageView fullImageView;
    private String userNameKey;
    private String postPath;

    @Override
    protected void mapLayout() {
        fullImageView = findViewById(R.id.fullImageViewId);
    }

    @Override
    protected void addListeners() {
        //no listeners
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.fullImageView);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_full_image);
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        Bundle extras = getIntent().getExtras();

        // A missing extras bundle makes requireNonNull throw NullPointerException, while a missing
        // key only yields null.
        userNameKey = Objects.requireNonNull(extras).getString("userNameKey");

        postPath = Objects.requireNonNull(extras).getString("postPath");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so it depends on postPath and fullImageView having been
        // assigned during that call.
        Glide.with(this).load(postPath).into(fullImageView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button, and returning true marks the up navigation as
        // handled.
        onBackPressed();
        return true;
    }
}
