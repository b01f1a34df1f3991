/*
 * Keeps scan state for production order steps on top of the generic order processing entity.
 * initializeItemScanData creates the container overview list if absent and then refreshes it
 * through the inherited update. It must therefore run before
 * getCurrentContainerProductStockOverview, which reads the list's size. Status and workplace
 * queries cast order items to ProductionOrderStep, so they expect steps as items.
 */
package be.rennetra.combowarehouse.entities.processingEntity;

import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.structures.ContainerProductScanOverview;
import be.rennetra.combowarehouse.enums.ComboScreenType;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductionProcessingEntity<T extends OrderHeader, I extends OrderItem> extends OrderProcessingEntity<T, I> implements Serializable {

    private ComboScreenType screenType = null;

    @Override
    public List<ContainerProductScanOverview> getContainerProductScanOverviewList() {
        return containerProductScanOverviewList;
    }

    public void initializeItemScanData() {
        this.screenType = ComboScreenType.item_scan_view;
        if (containerProductScanOverviewList == null) {
            this.containerProductScanOverviewList = new ArrayList<>();
        }
        updateContainerProductStockOverviewList();
    }

    /**
     * Ignores the passed step and returns the first overview, or null when the list is empty.
     */
    public ContainerProductScanOverview getCurrentContainerProductStockOverview(ProductionOrderStep productionOrderStep) {
        if (containerProductScanOverviewList.size() != 0) {
            return containerProductScanOverviewList.get(0);
        }
        return null;
    }

    public List<I> fetchItemsBeingScanned() {
        return getItemsBeingProcessed();
    }

    /**
     * Uses the current item's own quantity, not a sum over a group of linked items.
     */
    public BigDecimal getRequiredQuantity() {
        return getCurrentProcessingItem().getQuantity();
    }

    /**
     * Decides from the first order item only: an initial or started step gives true, and a null or
     * empty list gives false.
     */
    public boolean isProductionOrderStarted() {
        if (orderItems != null && !orderItems.isEmpty()) {
            ProductionOrderStep productionOrderStep = (ProductionOrderStep) orderItems.get(0);
            if (productionOrderStep.isInitial() || productionOrderStep.isStarted()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean isMultiProductFlowEnabled() {
        return  isProductionOrderStarted()
                ;
    }

    public LocationEntity getWorkplaceLocation() {
        return ((ProductionOrderStep)getCurrentProcessingItem()).getWorkplaceLocation();
    }

}
