/*
 * Represents one production order for a product: its requested and produced quantities, packing
 * unit, steps, status and where it is worked on. It also supplies the display strings and
 * navigation intents the screens use for it. Quantities are stored as given and normalized only
 * when read: null becomes zero and other values are rescaled. getIntentForItemsView routes to the
 * items view, or to the location scan screen when updateHeader is set. The "any item" status flags
 * are stored values rather than computed from the steps.
 */
package be.rennetra.combowarehouse.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.production.ConfigurableProductOrderStep;
import be.rennetra.combowarehouse.activities.production.ProductionHeaderLocationScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionItemsViewActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.AndroidIdCCValueStructure;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.StatusUtil;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.entities.processingEntity.ProductionProcessingEntity;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.utilities.ProductionProcessingUtil;
import be.rennetra.combowarehouse.utilities.Utils;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductionOrderHeader implements Serializable, OrderHeader {

    private String headerId, orderNr, salesOrderNr, picker, plannedStart, plannedEnd, deadline, note;
    private String team;
    private String barcode, subTitle;
    private String materialPickingBarcode;
    /**
     * Boxed flags may be null; the isAnyItem* getters treat null as false, while getPriority and
     * getStockAvailable pass null through.
     */
    private Boolean priority, isAnyItemStarted, isAnyItemOpen, isAnyItemInProgress, isStockAvailable;
    private StatusEntity headerStatus;
    private StatusUtil statusUtil;
    private ProductEntity product;
    /**
     * Kept unscaled; the getters below apply the quantity scale and replace null with zero.
     */
    private BigDecimal requestedQuantity, producedQuantity;
    private AndroidPackingUnitEntity packingUnit;
    private LocationEntity workplaceLocation;
    private List<ProductionOrderStep> productionOrderSteps;
    private List<AndroidIdCCValueStructure> poccsList;
    /**
     * updateHeader picks the navigation branch in getIntentForItemsView, and configurable picks
     * which items activity opens.
     */
    private boolean configurable, updateHeader, processedViaSales, areAllStepItemsPicked;
    /**
     * Captured from the runtime class when the object is constructed and stored as an instance
     * field, so it is serialized along with the header.
     */
    private final String className = this.getClass().getName();
    @Exclude
    StatusReference currentStatusTab;
    @Exclude
    private StatusReference actionStatus = null;
    @Exclude
    private boolean scannedOnHomeScreen;

    private ContainerEntity container;

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @Override
    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public boolean isScannedOnHomeScreen() {
        return scannedOnHomeScreen;
    }

    @Override
    public void setScannedOnHomeScreen(boolean scannedOnHomeScreen) {
        this.scannedOnHomeScreen = scannedOnHomeScreen;
    }

    @Override
    public String getHeaderId() {
        return headerId;
    }

    @Override
    public String getOrderNr() {
        return orderNr;
    }
    public String getSalesOrderNr() {
        return salesOrderNr;
    }

    @Override
    public String getSscc() {
        return null;
    }

    @Override
    public String getPicker() {
        return picker;
    }

    @Override
    public String getTeam() {
        return team;
    }

    @Override
    public void setTeam(String team) {
        this.team = team;
    }

    @Override
    public StatusEntity getHeaderStatus() {
        return headerStatus;
    }

    public boolean isProcessedViaSales() {
        return processedViaSales;
    }

    public void setProcessedViaSales(boolean processedViaSales) {
        this.processedViaSales = processedViaSales;
    }

    public boolean isAreAllStepItemsPicked() {
        return areAllStepItemsPicked;
    }

    public void setAreAllStepItemsPicked(boolean areAllStepItemsPicked) {
        this.areAllStepItemsPicked = areAllStepItemsPicked;
    }

    /**
     * The order items are the production order steps, which stay null if never set.
     */
    @Override
    public List<ProductionOrderStep> getOrderItems() {
        return getProductionOrderSteps();
    }

    @Override
    public Boolean getPriority() {
        return priority;
    }

    /**
     * Null and false both give false; only a stored TRUE gives true.
     */
    @Override
    public boolean isAnyItemStarted() {
        return Boolean.TRUE.equals(isAnyItemStarted);
    }

    @Override
    public boolean isAnyItemOpen() {
        return Boolean.TRUE.equals(isAnyItemOpen);
    }

    @Override
    public boolean isAnyItemInProgress() {
        return Boolean.TRUE.equals(isAnyItemInProgress);
    }

    public Boolean getStockAvailable() {
        return isStockAvailable;
    }

    public void setStockAvailable(Boolean stockAvailable) {
        isStockAvailable = stockAvailable;
    }

    public StatusUtil getStatusUtil() {
        return statusUtil;
    }

    public void setStatusUtil(StatusUtil statusUtil) {
        this.statusUtil = statusUtil;
    }

    @Override
    public void setCurrentStatusTab(StatusReference currentStatusTab) {
        this.currentStatusTab = currentStatusTab;
    }

    @Override
    public StatusReference getCurrentStatusTab() {
        return currentStatusTab;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public void setOrderNr(String orderNr) {
        this.orderNr = orderNr;
    }

    public void setPicker(String picker) {
        this.picker = picker;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    /**
     * A null value becomes BigDecimal.ZERO with scale 0, so it prints "0" rather than a padded
     * zero. Any other value is rounded HALF_UP to Utils.getQuantityScale(); with scale 2, 3.456
     * becomes 3.46 and 2.005 becomes 2.01.
     */
    public BigDecimal getRequestedQuantity() {
        return requestedQuantity != null ? requestedQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public void setRequestedQuantity(BigDecimal requestedQuantity) {
        this.requestedQuantity = requestedQuantity;
    }

    /**
     * Same null handling and rounding as getRequestedQuantity.
     */
    public BigDecimal getProducedQuantity() {
        return producedQuantity != null ? producedQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public void setProducedQuantity(BigDecimal producedQuantity) {
        this.producedQuantity = producedQuantity;
    }

    public AndroidPackingUnitEntity getPackingUnit() {
        return packingUnit;
    }

    public void setPackingUnit(AndroidPackingUnitEntity packingUnit) {
        this.packingUnit = packingUnit;
    }

    public void setPriority(Boolean priority) {
        this.priority = priority;
    }

    public String getPlannedStart() {
        return plannedStart;
    }

    public void setPlannedStart(String plannedStart) {
        this.plannedStart = plannedStart;
    }

    public String getPlannedEnd() {
        return plannedEnd;
    }

    public void setPlannedEnd(String plannedEnd) {
        this.plannedEnd = plannedEnd;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public boolean isUpdateHeader() {
        return updateHeader;
    }

    public void setUpdateHeader(boolean updateHeader) {
        this.updateHeader = updateHeader;
    }

    public void setHeaderStatus(StatusEntity headerStatus) {
        this.headerStatus = headerStatus;
    }

    public LocationEntity getWorkplaceLocation() {
        return workplaceLocation;
    }

    public void setWorkplaceLocation(LocationEntity workplaceLocation) {
        this.workplaceLocation = workplaceLocation;
    }

    public List<ProductionOrderStep> getProductionOrderSteps() {
        return productionOrderSteps;
    }

    public void setProductionOrderSteps(List<ProductionOrderStep> productionOrderSteps) {
        this.productionOrderSteps = productionOrderSteps;
    }

    public List<AndroidIdCCValueStructure> getPoccsList() {
        return poccsList;
    }

    public void setPoccsList(List<AndroidIdCCValueStructure> poccsList) {
        this.poccsList = poccsList;
    }

    public boolean isConfigurable() {
        return configurable;
    }

    public void setConfigurable(boolean configurable) {
        this.configurable = configurable;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public StatusReference getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(StatusReference actionStatus) {
        this.actionStatus = actionStatus;
    }

    public ContainerEntity getContainer() {
        return container;
    }

    public void setContainer(ContainerEntity container) {
        this.container = container;
    }

    public String getMaterialPickingBarcode() {
        return materialPickingBarcode;
    }

    public void setMaterialPickingBarcode(String materialPickingBarcode) {
        this.materialPickingBarcode = materialPickingBarcode;
    }

    /**
     * The amount to scan is the full requested quantity, already scaled, not the remainder after
     * production.
     */
    public BigDecimal getQuantityToBeScanned() {
        return getRequestedQuantity();
    }

    /**
     * Null when there is no packing unit or it has no barcode.
     */
    public String getProductBarcode() {
        return getPackingUnit() != null && getPackingUnit().getBarcode() != null ? getPackingUnit().getBarcode() : null;
    }

    /**
     * Keeps only the last 13 characters behind a leading ellipsis, so a 16-character barcode
     * "1234567890123456" becomes "…4567890123456". Without a packing-unit barcode it returns the
     * notAvailable string resource.
     */
    public String getProductBarcodeString(Context context) {
        String productBarcode;
        if (getPackingUnit() != null && getPackingUnit().getBarcode() != null) {
            productBarcode = getProductBarcode();

            if (productBarcode.length() > 13) {
                productBarcode = "…" + productBarcode.substring(productBarcode.length() - 13);
            }

            return productBarcode;
        } else {
            return context.getResources().getString(R.string.notAvailable);
        }
    }

    /**
     * Joins description and id with no space, so description "Box" and id 12 give "Box(12)";
     * returns an empty string without a packing unit.
     */
    public String getPackingUnitDescription() {
        return getPackingUnit() != null ? getPackingUnit().getDescription() + "(" + getPackingUnit().getId() + ")" : "";
    }

    /**
     * getProduct() must be non-null. For a product with no stock movement only the requested
     * quantity is shown. Otherwise the result is produced, the backSlash resource, then requested,
     * each separated by spaces; for example 2.00 and 5.00 give "2.00 <backSlash> 5.00".
     */
    public String getQuantityDetails(Context context) {
        return getProduct().isNoStockMovement() ? getRequestedQuantity().toString() : getProducedQuantity() + " " + context.getResources().getString(R.string.backSlash) + " " + getRequestedQuantity().toString();
    }

    /**
     * Does not depend on this order's state; it always returns the same resource text.
     */
    public String getLocationText(Context context) {
        return context.getResources().getString(R.string.itemMachineLocation);
    }

    /**
     * Configurable orders open ConfigurableProductOrderStep; all others open
     * ProductionItemsViewActivity.
     */
    @Override
    public Intent getItemsViewIntent(Context context) {
        return new Intent(context, isConfigurable() ? ConfigurableProductOrderStep.class : ProductionItemsViewActivity.class);
    }

    @Override
    public Intent getIntentForItemsView(Context context, HashMap barcodeValuePair, ArrayList itemsList) {
        // The location scan intent is the default and is kept only when updateHeader is true.
        Intent returnIntent = new Intent(context, ProductionHeaderLocationScanActivity.class);
        Bundle extras = new Bundle();
        //only navigate directly to items view if information about the scanned order (header) is requested
        if (!isUpdateHeader()) {
            // This replaces the default intent. The extras bundle is attached after the branch, so
            // it lands on whichever intent was chosen.
            returnIntent = this.getItemsViewIntent(context);
            extras.putSerializable("orderHeader", this);
            extras.putSerializable("orderItems", itemsList);
            extras.putSerializable("barcodeValuePair", barcodeValuePair);
            extras.putString("subTitle", this.getSubTitle());
            returnIntent.putExtra("headerID", this.getHeaderId());
        } else { //location scan activity
            // The processing entity carries the map, identifiers, subtitle and this header itself,
            // marked as a header-level operation, to the location scan screen.
            OrderProcessingEntity processingEntity = new ProductionProcessingEntity();
            processingEntity.setBarcodeValuePair(barcodeValuePair);
            processingEntity.setHeaderID(this.getHeaderId());
            processingEntity.setOrderNumber(this.getOrderNr());
            processingEntity.setSubTitle(this.getSubTitle());
            processingEntity.setProcessingHeader(true);
            processingEntity.setCurrentProcessingHeader(this);

            extras.putSerializable("processingEntity", processingEntity);
        }
        // Set on both branches. putExtras merges the bundle into the intent's existing extras, so
        // this flag and "headerID" survive it.
        returnIntent.putExtra("isItemsEditable", this.isOrderEditable());
        returnIntent.putExtras(extras);
        return returnIntent;

    }

    /**
     * Null quantities reach ProductionProcessingUtil as zero and others arrive rounded, because
     * the getters are used rather than the raw fields.
     */
    public StatusEntity getStatusOnSummaryPage() {
        StatusEntity resultingStatus = this.getHeaderStatus();
        StatusReference actionStatus = this.getActionStatus();
        BigDecimal requestQuantity = this.getRequestedQuantity();
        BigDecimal producedQuantity = this.getProducedQuantity();
        return ProductionProcessingUtil.getStatusOnSummaryPage(this.statusUtil, resultingStatus, actionStatus, requestQuantity, producedQuantity);
    }

    /**
     * Production orders are never assignable through this interface.
     */
    @Override
    public boolean isOrderAssignable() {
        return false;
    }

    /**
     * Fields without a parameter keep their defaults: salesOrderNr, barcode, subTitle, workplace
     * location and container stay null, updateHeader stays false, and the stored status flags stay
     * null. Quantities are stored as passed, and scaling happens only when they are read.
     */
    public static ProductionOrderHeader factory(String id, String nr, String picker, String team, ProductEntity product, BigDecimal requestedQuantity,
                                                BigDecimal producedQuantity, AndroidPackingUnitEntity packingUnit, Boolean priority, String plannedStart,
                                                String plannedEnd, String deadline, StatusEntity headerStatus, List<ProductionOrderStep> productionOrderSteps,
                                                List<AndroidIdCCValueStructure> poccsList, boolean configurable, String note) {
        ProductionOrderHeader productionOrderHeader = new ProductionOrderHeader();

        productionOrderHeader.setHeaderId(id);
        productionOrderHeader.setOrderNr(nr);
        productionOrderHeader.setPicker(picker);
        productionOrderHeader.setTeam(team);
        productionOrderHeader.setProduct(product);

        productionOrderHeader.setRequestedQuantity(requestedQuantity);
        productionOrderHeader.setProducedQuantity(producedQuantity);
        productionOrderHeader.setPackingUnit(packingUnit);
        productionOrderHeader.setPriority(priority);
        productionOrderHeader.setPlannedStart(plannedStart);
        productionOrderHeader.setPlannedEnd(plannedEnd);
        productionOrderHeader.setDeadline(deadline);
        productionOrderHeader.setHeaderStatus(headerStatus);
        productionOrderHeader.setProductionOrderSteps(productionOrderSteps);
        productionOrderHeader.setPoccsList(poccsList);
        productionOrderHeader.setConfigurable(configurable);
        productionOrderHeader.setNote(note);

        return productionOrderHeader;

    }
}
