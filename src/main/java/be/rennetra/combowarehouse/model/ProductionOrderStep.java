/*
 * Models one step of a production order as an OrderItem, so code written against that interface
 * can list, sort and display production steps alongside other order lines. The generic item
 * accessors map onto step data: the product is the BOM material, the quantity and the quantity to
 * be scanned are the required quantity, the confirmed quantity is the consumed quantity, and the
 * location is the step location. The quantity getters round stored values and turn null into zero.
 * The comparison, display and summary-status methods all read through those getters. The static
 * factory fills the core fields, and the remaining fields are set through their own setters.
 */
package be.rennetra.combowarehouse.model;

import android.content.Context;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.ContainerTypeEntity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.StatusUtil;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.utilities.ProductionProcessingUtil;
import be.rennetra.combowarehouse.utilities.Utils;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ProductionOrderStep implements Serializable, OrderItem {

    /**
     * Sorts by bin location when both steps have a step location, otherwise by production step
     * number when neither has one; steps with a location come before steps without one.
     */
    public static Comparator<ProductionOrderStep> productionOrderStep = new Comparator<ProductionOrderStep>() {
        @Override
        public int compare(ProductionOrderStep o1, ProductionOrderStep o2) {

            if (o1.getStepLocation() != null && o2.getStepLocation() != null) {
                // Bin locations are compared in their natural order, so each step's getBinlocation
                // value must be non-null whenever both steps have a location.
                return o1.getStepLocation().getBinlocation().compareTo(o2.getStepLocation().getBinlocation());
            }
            if (o1.getStepLocation() != null || o2.getStepLocation() != null) {
                return o1.getStepLocation() != null ? -1 : 1;
            }


            // Reached when both locations are missing; both production steps are then unboxed, so
            // neither may be null.
            return (o1.getProductionStep() - o2.getProductionStep());
        }
    };

    private String itemId;
    private Integer productionStep;
    private LocationEntity stepLocation;
    private LocationEntity workplaceLocation;
    private Integer bomStep;
    private ProductEntity bomMaterial;
    private BigDecimal requiredQuantity;
    private BigDecimal consumedQuantity;
    private AndroidPackingUnitEntity packingUnit;
    private String instructions;
    private StatusEntity itemStatus;
    private StatusUtil statusUtil;

    private String reason;
    private boolean deleted;

    private LocalDateTime lastChangedAt;
    private boolean productTaken;
    /**
     * Marked Exclude, as is actionStatus below; neither the factory nor toString touches these two
     * fields.
     */
    @Exclude
    private boolean updateToDone;
    private boolean processedViaSales;
    private String headerId;
    @Exclude
    private StatusReference actionStatus = null;

    @Override
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Integer getProductionStep() {
        return productionStep;
    }

    public void setProductionStep(Integer productionStep) {
        this.productionStep = productionStep;
    }

    public LocationEntity getStepLocation() {
        return stepLocation;
    }

    public void setStepLocation(LocationEntity stepLocation) {
        this.stepLocation = stepLocation;
    }

    public LocationEntity getWorkplaceLocation() {
        return workplaceLocation;
    }

    public void setWorkplaceLocation(LocationEntity workplaceLocation) {
        this.workplaceLocation = workplaceLocation;
    }

    public Integer getBomStep() {
        return bomStep;
    }

    public void setBomStep(Integer bomStep) {
        this.bomStep = bomStep;
    }

    public ProductEntity getBomMaterial() {
        return bomMaterial;
    }

    public void setBomMaterial(ProductEntity bomMaterial) {
        this.bomMaterial = bomMaterial;
    }

    public boolean isProductTaken() {
        return productTaken;
    }

    public void setProductTaken(boolean productTaken) {
        this.productTaken = productTaken;
    }

    public BigDecimal getRequiredQuantity() {
        // Null reads as BigDecimal.ZERO with its default scale of 0. A stored value is rounded
        // HALF_UP to Utils.getQuantityScale(), so with a scale of 2 a stored 1.005 reads as 1.01.
        // The field itself keeps the unrounded value.
        return requiredQuantity != null ? requiredQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public void setRequiredQuantity(BigDecimal requiredQuantity) {
        this.requiredQuantity = requiredQuantity;
    }

    public BigDecimal getConsumedQuantity() {
        // Same rule as the required quantity: null gives zero, and any other value is rounded
        // HALF_UP to the shared quantity scale.
        return consumedQuantity != null ? consumedQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public void setConsumedQuantity(BigDecimal consumedQuantity) {
        this.consumedQuantity = consumedQuantity;
    }

    @Override
    public String getItemNr() {
        // String concatenation turns a null BOM step into the text "null" rather than throwing.
        return "" + getBomStep();
    }

    @Override
    public StatusEntity getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(StatusEntity itemStatus) {
        this.itemStatus = itemStatus;
    }

    public StatusUtil getStatusUtil() {
        return statusUtil;
    }

    public void setStatusUtil(StatusUtil statusUtil) {
        this.statusUtil = statusUtil;
    }

    @Override
    public ProductEntity getProduct() {
        return getBomMaterial();
    }

    @Override
    public AndroidPackingUnitEntity getPackingUnit() {
        return packingUnit;
    }

    public void setPackingUnit(AndroidPackingUnitEntity packingUnit) {
        this.packingUnit = packingUnit;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void setBlockingReason(String reason) {
        setReason(reason);
    }

    @Override
    public LocalDateTime getLastChangedAt() {
        return lastChangedAt;
    }

    public void setLastChangedAt(LocalDateTime lastChangedAt) {
        this.lastChangedAt = lastChangedAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public BigDecimal getQuantity() {
        // Both the order quantity and the quantity to be scanned report the rounded required
        // quantity.
        return getRequiredQuantity();
    }

    @Override
    public BigDecimal getQuantityToBeScanned() {
        return getRequiredQuantity();
    }

    @Override
    public BigDecimal getConfirmedQuantity() {
        return getConsumedQuantity();
    }

    @Override
    public ContainerEntity getContainer() {
        return null;
    }

    @Override
    public void setContainer(ContainerEntity containerEntityId) {

    }

    @Override
    public LocationEntity getLocation() {
        return getStepLocation();
    }

    @Override
    public String getBinLocation() {
        // Reads the raw field, so it returns null when the step has no location instead of
        // failing.
        return stepLocation != null ? stepLocation.getBinlocation() : null;
    }

    @Override
    public ContainerTypeEntity getContainerType() {
        return null;
    }

    @Override
    public String getItemType() {
        return null;
    }

    @Override
    public List<? extends OrderItem> getLinkedItems() {
        // Builds a new one-element list holding only this step on every call, so changes to the
        // returned list do not affect the step.
        List<ProductionOrderStep> list = new ArrayList<>();
        list.add(this);

        return list;
    }

    @Override
    public String getParentItem() {
        return null;
    }

    @Override
    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public boolean isUpdateToDone() {
        return updateToDone;
    }

    public void setUpdateToDone(boolean updateToDone) {
        this.updateToDone = updateToDone;
    }

    public boolean isProcessedViaSales() {
        return processedViaSales;
    }

    public void setProcessedViaSales(boolean processedViaSales) {
        this.processedViaSales = processedViaSales;
    }

    @Override
    public StatusReference getActionStatus() {
        return actionStatus;
    }

    @Override
    public void setActionStatus(StatusReference actionStatus) {
        this.actionStatus = actionStatus;
    }

    public boolean isQuantityMismatch() {
        // compareTo ignores scale, so 5 and 5.00 match. Because both getters map null to zero, a
        // step with neither quantity set is not a mismatch, while required 5 and consumed 3 is.
        return getRequiredQuantity().compareTo(getConsumedQuantity()) != 0 ? true : false;
    }

    @Override
    public String getSscc() {
        return null;
    }

    public String getQuantityDetails(Context context) {
        // Products flagged as no stock movement show only the required quantity. Other products
        // show the consumed quantity, the separator string resource and then the required
        // quantity, for example 3.00, the separator, then 5.00 when 3 of 5 are consumed. This
        // needs a non-null BOM material.
        if (this.getProduct().isNoStockMovement()) {
            return this.getQuantity().toString();
        } else {
            return getConsumedQuantity() + " " + context.getResources().getString(R.string.backSlash) + " " + this.getQuantity().toString();
        }
    }

    public String getQuantityWithPackingUnit(BigDecimal quantity) {
        // Appends the packing unit description to whatever quantity the caller passes in, so the
        // caller chooses which quantity to format.
        return quantity.toString() + " " + this.getPackingUnitDescription();
    }

    public String getLocationText(Context context) {
        // Returns the same resource text for every step and does not read the step's locations.
        return context.getResources().getString(R.string.itemMachineLocation);
    }

    public StatusEntity getStatusOnSummaryPage() {
        // Delegates the decision to ProductionProcessingUtil, passing the shared status helper,
        // the item status, the action status and both rounded quantities.
        return ProductionProcessingUtil.getStatusOnSummaryPage(statusUtil, getItemStatus(), getActionStatus(), getQuantity(), getConsumedQuantity());
    }

    public boolean isInitial() {
        // Counts generated steps as initial too; itemStatus and its state must be non-null.
        return getItemStatus().getState().isInitial() || getItemStatus().getState().isGenerated();
    }

    @Override
    public boolean isStarted() {
        // Started covers both the started and the in-progress states; like isInitial, it needs a
        // non-null status.
        return getItemStatus().getState().isStarted() || getItemStatus().getState().isInProgress();
    }

    public static ProductionOrderStep factory(
            String itemId,
            Integer productionStep,
            LocationEntity stepLocation,
            Integer bomStep,
            ProductEntity bomMaterial,
            BigDecimal requiredQuantity,
            BigDecimal consumedQuantity,
            AndroidPackingUnitEntity packingUnit,
            String instructions,
            StatusEntity itemStatus,
            String reason,
            boolean deleted) {
        // Sets only the given fields. workplaceLocation, statusUtil, headerId, lastChangedAt and
        // the boolean flags keep their defaults and must be set separately where needed.
        // Quantities are stored unrounded.
        ProductionOrderStep productionOrderStep = new ProductionOrderStep();
        productionOrderStep.setItemId(itemId);
        productionOrderStep.setProductionStep(productionStep);
        productionOrderStep.setStepLocation(stepLocation);
        productionOrderStep.setBomStep(bomStep);
        productionOrderStep.setBomMaterial(bomMaterial);
        productionOrderStep.setRequiredQuantity(requiredQuantity);
        productionOrderStep.setConsumedQuantity(consumedQuantity);
        productionOrderStep.setPackingUnit(packingUnit);
        productionOrderStep.setInstructions(instructions);
        productionOrderStep.setItemStatus(itemStatus);
        productionOrderStep.setReason(reason);
        productionOrderStep.setDeleted(deleted);

        return productionOrderStep;
    }

    @Override
    public String toString() {
        // Prints the raw field values, so null quantities show as null here while the getters
        // report zero. The label text differs from the class name.
        return "AndroidProductionOrderStepStructure{" +
                "itemId='" + itemId + '\'' +
                ", productionStep=" + productionStep +
                ", stepLocation=" + stepLocation +
                ", bomStep=" + bomStep +
                ", bomMaterial=" + bomMaterial +
                ", requiredQuantity=" + requiredQuantity +
                ", consumedQuantity=" + consumedQuantity +
                ", packingUnit=" + packingUnit +
                ", instructions='" + instructions + '\'' +
                ", status=" + itemStatus +
                ", reason='" + reason + '\'' +
                ", deleted=" + deleted +
                '}';
    }
}
