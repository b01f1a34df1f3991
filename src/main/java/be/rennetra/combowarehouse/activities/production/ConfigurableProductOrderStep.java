/*
 * Shows a production order header with its requested and produced quantities, packing unit and
 * status, plus a pager page for configurable characteristics when the header has them, and lets
 * the user go on to update the order. getExtras fills the header, the step list and the navigation
 * flag from the intent. setValues reads that header into the views that mapLayout finds, so both
 * must have run before setValues. The update button forwards the same header and step list to
 * ConfigurableProductOrderProcess, and Up either returns home or goes back depending on how the
 * screen was reached.
 */
package be.rennetra.combowarehouse.activities.production;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.adapters.ViewPagerAdapter;
import be.rennetra.combowarehouse.fragments.CCProductionItemsFragment;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.utilities.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ConfigurableProductOrderStep extends ComboActivity {

    private TextView productName;
    private TextView orderNumber;
    private TextView requestedQuantity;
    private TextView requestedQuantityUnit;
    private TextView producedQuantity;
    private TextView producedQuantityUnit;
    private TextView status;
    private ProductionOrderHeader productionOrderEntity;
    private List<ProductionOrderStep> productionsOrderSteps;
    private Button proceedToUpdate;
    /**
     * True when the intent carried fromProcessStep; onSupportNavigateUp uses it to choose between
     * opening the home page and a plain back.
     */
    private boolean navigationFromStepProcessing;

    @Override
    protected void addListeners() {
        proceedToUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ConfigurableProductOrderStep.this,
                        ConfigurableProductOrderProcess.class);
                // The header goes under productionOrderEntity and the steps under orderItems, so
                // these are the keys the receiving activity has to read.
                Bundle bundle = new Bundle();
                bundle.putSerializable("productionOrderEntity", productionOrderEntity);
                // The cast needs the runtime list to implement Serializable, otherwise it throws
                // ClassCastException; a null list passes the cast unchanged.
                bundle.putSerializable("orderItems", (Serializable) productionsOrderSteps);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void mapLayout() {
        productName = findViewById(R.id.productName);
        orderNumber = findViewById(R.id.orderNumber);
        requestedQuantity = findViewById(R.id.requestedQuantity);
        requestedQuantityUnit = findViewById(R.id.requestedQuantityUnit);
        producedQuantity = findViewById(R.id.producedQuantity);
        producedQuantityUnit = findViewById(R.id.producedQuantityUnit);
        status = findViewById(R.id.status);
        proceedToUpdate = findViewById(R.id.proceedToUpdate);
    }


    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.configurableCharacteristics);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_configurable_product_order_step);
    }

    @Override
    protected void setValues() {
        productName.setText(Utils.capitalizeWord(productionOrderEntity.getProduct().getDescription()));
        orderNumber.setText(productionOrderEntity.getOrderNr());
        // A null requested quantity is shown as zero at the configured quantity scale, so with a
        // scale of 3 the view reads 0.000 instead of staying empty; produced quantity below
        // follows the same rule.
        if (productionOrderEntity.getRequestedQuantity() != null) {
            String quantity = productionOrderEntity.getRequestedQuantity().toString();
            requestedQuantity.setText(quantity);
        } else {
            String quantity = new BigDecimal(0).setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
            requestedQuantity.setText(quantity);
        }
        if (productionOrderEntity.getProducedQuantity() != null) {
            String quantity = productionOrderEntity.getProducedQuantity().toString();
            producedQuantity.setText(quantity);
        } else {
            String quantity = new BigDecimal(0).setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
            producedQuantity.setText(quantity);
        }

        // Both unit views get one text built as description then id in brackets, for example
        // Box(BX); with no packing unit they keep whatever the layout gave them.
        if (productionOrderEntity.getPackingUnit() != null) {
            String unit = productionOrderEntity.getPackingUnit().getDescription() +
                    "(" + productionOrderEntity.getPackingUnit().getId() + ")";
            requestedQuantityUnit.setText(unit);
            producedQuantityUnit.setText(unit);
        }
        status.setText(productionOrderEntity.getHeaderStatus().getId());
        // The characteristics pager is filled only when the header has a characteristics list, and
        // even then the fragment receives the whole header under productionOrderEntity rather than
        // the list.
        if (productionOrderEntity.getPoccsList() != null) {
            ViewPager viewPager = findViewById(R.id.characteristicsViewPager);
            ViewPagerAdapter adapter = new ViewPagerAdapter(
                    getSupportFragmentManager());
            CCProductionItemsFragment fragment1 = new CCProductionItemsFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("productionOrderEntity", productionOrderEntity);
            fragment1.setArguments(bundle1);
            // add fragment
            adapter.addFragment(fragment1, getResources().getString(R.string.configurableCharacteristics));
            viewPager.setAdapter(adapter);
        }


    }

    @Override
    protected void getExtras() {
        // The base call has to come first, because the reads below use the inherited extras bundle
        // and assume it is non-null.
        super.getExtras();
        // Defaults to false when the key is absent, so normal entry makes Up go back to the
        // previous screen.
        navigationFromStepProcessing = extras.getBoolean("fromProcessStep", false);
        // The header is read under orderHeader and the steps under orderItems; the header cast
        // throws ClassCastException for another stored type, while the list cast is unchecked and
        // does not test element types.
        productionOrderEntity = (ProductionOrderHeader) extras.getSerializable("orderHeader");
        productionsOrderSteps = (List<ProductionOrderStep>) extras.getSerializable("orderItems");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Coming from step processing, Up starts a new home page instead of returning to the
        // processing screen; otherwise the header reference is dropped and normal back handling
        // runs. Returning true reports the Up event as handled in both cases.
        if (navigationFromStepProcessing) {
            Intent intent = new Intent(this, MainHomePage.class);
            startActivity(intent);
        } else {
            productionOrderEntity = null;
            onBackPressed();
        }
        return true;
    }


}
