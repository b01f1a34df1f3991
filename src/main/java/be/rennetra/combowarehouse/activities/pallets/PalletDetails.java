/*
 * Shows a pallet's barcode and, when present, its container type and dimensions, all taken from
 * the ContainerEntity that ManagePallets passes in the extras. The screen makes no server calls;
 * its only action is the home button, which jumps to the main home page.
 */
package be.rennetra.combowarehouse.activities.pallets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.ContainerEntity;

import com.google.android.material.textfield.TextInputEditText;

public class PalletDetails extends ComboActivity {
    private TextInputEditText containerBarcode, containerType, widthInMM, depthInMM, heightInMm, weightInG;
    private ContainerEntity containerEntity;
    private Button homeScreen;
    @Override
    protected void mapLayout() {
        containerBarcode = findViewById(R.id.palletBarcode);
        containerType = findViewById(R.id.palletType);
        widthInMM = findViewById(R.id.widthEditText);
        depthInMM = findViewById(R.id.depthEditText);
        heightInMm = findViewById(R.id.heightEditText);
        weightInG = findViewById(R.id.weightEditText);
        homeScreen = findViewById(R.id.homeScreen);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.palletDetails);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_pallet_details);
    }

    @Override
    protected void addListeners() {
        homeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the entity reference before starting the home page; nothing else here
                // writes the field.
                containerEntity = null;
                startActivity(new Intent(PalletDetails.this, MainHomePage.class));
            }
        });
    }

    @Override
    protected void setValues() {
        // Requires the "containerEntity" extra; without it containerEntity is null and this line
        // throws.
        containerBarcode.setText(containerEntity.getContainerBarCode());
        // Without a type only the barcode is filled in, and the type and dimension fields stay as
        // the layout left them.
        if (containerEntity.getContainerType() != null) {
            // Same "description(id)" format as the CreatePallet spinner labels, e.g. "Euro(7)".
            String containerTypeAndDesc = containerEntity.getContainerType().getDescription() + "(" + containerEntity.getContainerType().getId() + ")";
            containerType.setText(containerTypeAndDesc);
            // Each value is shown as plain decimal digits with no unit added.
            String width = Integer.toString(containerEntity.getContainerType().getWidthINmm());
            widthInMM.setText(width);
            String depth = Integer.toString(containerEntity.getContainerType().getDepthINmm());
            depthInMM.setText(depth);
            String height = Integer.toString(containerEntity.getContainerType().getHeightINmm());
            heightInMm.setText(height);
            String weight = Integer.toString(containerEntity.getContainerType().getWeightINg());
            weightInG.setText(weight);
        }
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // Cast from the Serializable stored under "containerEntity"; a missing key gives null.
        containerEntity = (ContainerEntity) extras.getSerializable("containerEntity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
