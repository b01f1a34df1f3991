/*
 * Holds the working state for one order on screen: either its header (processingHeader true) or
 * one current item, plus the order's item list, the items already handled and per-container scan
 * overviews. Most display accessors branch on processingHeader: on the header side they only
 * return data when the header is a ProductionOrderHeader and fall back to null, true or zero
 * otherwise, and on the item side they read currentProcessingItem, which must then be non-null.
 * The checkFor methods search orderItems by item type and barcode to find which line a scan
 * belongs to. The scan-quantity methods share containerProductScanOverviewList, which nothing in
 * this class assigns, so it must be filled in before they run;
 * updateContainerProductStockOverviewList must create the entry for the current container and item
 * before updateScannedQuantity can change it.
 */
package be.rennetra.combowarehouse.entities.processingEntity;

import android.content.Context;

import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.structures.ContainerProductScanOverview;
import be.rennetra.combowarehouse.entities.structures.ProductScanOverview;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.utilities.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderProcessingEntity<T extends OrderHeader,I extends OrderItem> implements Serializable {

    private T currentProcessingHeader;
    private I currentProcessingItem;
    private ContainerEntity container;
    private boolean processingHeader = false;
    /**
     * The methods below read only the entry the iterator returns first, so they expect a single
     * entry; with more than one, HashMap iteration order decides which entry is used.
     */
    private HashMap<String, ProcessingFrom> barcodeValuePair;
    private String subTitle = null;
    private boolean isBatchProcess = false;
    private boolean summaryPage = false;

    private String orderNumber;

    private String headerID;

    private String sscc;
    private ContainerEntity latestContainerFromServer;

    /**
     * Full list of the order's lines; the match, unprocessed and all-processed checks iterate it,
     * so it must be set before any of them is called.
     */
    protected ArrayList<I> orderItems;
    protected  I palletItem;


    /**
     * One entry per container, plus at most one lookup target with a null container for loose
     * scans; each entry lists the items scanned into it.
     */
    protected List<ContainerProductScanOverview> containerProductScanOverviewList;

    public List<ContainerProductScanOverview> getContainerProductScanOverviewList()
    {return containerProductScanOverviewList;}

    public HashMap<String, ProcessingFrom> getBarcodeValuePair() {
        return barcodeValuePair;
    }

    public void setBarcodeValuePair(HashMap<String, ProcessingFrom> barcodeValuePair) {
        this.barcodeValuePair = barcodeValuePair;
    }

    public I getCurrentProcessingItem() {
        return currentProcessingItem;
    }

    public void setCurrentProcessingItem(I currentProcessingItem) {
        this.currentProcessingItem = currentProcessingItem;
    }

    public T getCurrentProcessingHeader() {
        return currentProcessingHeader;
    }

    public void setCurrentProcessingHeader(T currentProcessingHeader) {
        this.currentProcessingHeader = currentProcessingHeader;
    }

    public void setContainer(ContainerEntity container) {
        this.container = container;
    }

    public boolean isProcessingHeader() {
        return processingHeader;
    }

    public void setProcessingHeader(boolean processingHeader) {
        this.processingHeader = processingHeader;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Items already handled, compared by item id only; stays null until the first
     * updateProcessingItems call creates it.
     */
    protected ArrayList<I> itemsBeingProcessed = null;

    public ArrayList<I> getItemsBeingProcessed() {
        return itemsBeingProcessed;
    }

    public void setItemsBeingProcessed(ArrayList<I> itemsBeingProcessed) {
        this.itemsBeingProcessed = itemsBeingProcessed;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getHeaderID() { return headerID;}

    public void setHeaderID(String headerID) {
        this.headerID = headerID;
    }


    public String getSscc() {
        return sscc;
    }

    public void setSscc(String sscc) {
        this.sscc = sscc;
    }

    public ContainerEntity getLatestContainerFromServer() {
        return latestContainerFromServer;
    }

    public void setLatestContainerFromServer(ContainerEntity latestContainerFromServer) {
        this.latestContainerFromServer = latestContainerFromServer;
    }

    public ArrayList<I> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(ArrayList<I> orderItems) {
        this.orderItems = orderItems;
    }

    public I getPalletItem() {
        return palletItem;
    }

    public void setPalletItem(I palletItem) {
        this.palletItem = palletItem;
    }

    private boolean isArticle = false;

    public boolean isArticle() {
        return isArticle;
    }

    public void setArticle(boolean article) {
        isArticle = article;
    }


    public boolean isSummaryPage() {
        return summaryPage;
    }

    public boolean isProductChangeTrigger() {
        return productChangeTrigger;
    }

    public void setProductChangeTrigger(boolean productChangeTrigger) {
        this.productChangeTrigger = productChangeTrigger;
    }

    /**
     * When entering the summary page with a PickingOrderItem that has an original item, the
     * current item is swapped for that original through an unchecked cast, so every accessor
     * afterwards reads the original item; leaving the summary page does not swap back.
     */
    public void setSummaryPage(boolean summaryPage) {

        this.summaryPage = summaryPage;
        if(summaryPage){

        if(currentProcessingItem != null && currentProcessingItem instanceof PickingOrderItem) {

                PickingOrderItem currentSLineItem = (PickingOrderItem) currentProcessingItem;
                if(currentSLineItem.getOriginalItem() != null) {
                    currentProcessingItem = (I)currentSLineItem.getOriginalItem();
                }
            }
        }
    }

    /**
     * Null or empty map gives false; otherwise true only when the first entry's value is
     * ProductionBatch. isSalesProcess below does the same for SalesOrder, so at most one of the
     * two is true.
     */
    public boolean isBatchProcess() {

        if(barcodeValuePair != null && !barcodeValuePair.isEmpty()){

            Map.Entry<String, ProcessingFrom> barcodeEntry = barcodeValuePair.entrySet().iterator().next();
            ProcessingFrom processingFrom = barcodeEntry.getValue();
             return processingFrom.equals(ProcessingFrom.ProductionBatch);
        }
        return false;
    }

    public boolean isSalesProcess() {

        if(barcodeValuePair != null && !barcodeValuePair.isEmpty()){

            Map.Entry<String, ProcessingFrom> barcodeEntry = barcodeValuePair.entrySet().iterator().next();
            ProcessingFrom processingFrom = barcodeEntry.getValue();
            return processingFrom.equals(ProcessingFrom.SalesOrder);
        }
        return false;
    }

    /**
     * Key of the same first entry that isBatchProcess and isSalesProcess read, or null when there
     * is no map or it is empty.
     */
    public String getBarcodeFromValuePair() {

        if (barcodeValuePair!=null && !barcodeValuePair.isEmpty()){

            Map.Entry<String, ProcessingFrom> currentSelection = barcodeValuePair.entrySet().iterator().next();
            return currentSelection.getKey();

        } else return null;
    }

    /**
     * Returns false when nothing has been processed yet, even for an empty order; otherwise every
     * item id in orderItems must appear in itemsBeingProcessed. Example: items A and B with [A]
     * processed gives false, with [A, B] gives true.
     */
    public boolean areAllItemsProcessed(){
        if(itemsBeingProcessed ==null || itemsBeingProcessed.isEmpty()) return false;
        for(I orderItem : orderItems) {
            if(!isItemProcessed(orderItem)){
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the list on first use so isItemProcessed can run; an item whose id is already
     * present is not added again, so repeated calls keep one entry per id.
     */
    public void updateProcessingItems(I orderItem) {

        if (itemsBeingProcessed == null)
            itemsBeingProcessed = new ArrayList<>();

        if(!isItemProcessed(orderItem)){
            itemsBeingProcessed.add(orderItem);
        }
    }

    /**
     * With nothing processed this returns the orderItems list itself rather than a copy, so
     * changes to the result change orderItems; otherwise it builds a new list of the items whose
     * ids are not yet processed.
     */
    public ArrayList<I> getUnProcessedItems(){

        if (itemsBeingProcessed == null || itemsBeingProcessed.isEmpty()) {
            return orderItems;
        }

        ArrayList<I> unprocessedItems = new ArrayList<>();
        for(I orderItem : orderItems) {
            if(!isItemProcessed(orderItem)){
                unprocessedItems.add(orderItem);
            }
        }
        return unprocessedItems;
    }

    /**
     * Callers must make sure itemsBeingProcessed is non-null: updateProcessingItems creates it
     * first and the other callers return early when it is null.
     */
    private boolean isItemProcessed(I orderItem){
        if(itemsBeingProcessed.stream().anyMatch(item -> item.getItemId().equals(orderItem.getItemId()))){
            return true;
        }
        return false;
    }

    /**
     * Order number of the header in header mode, otherwise the current item's number; the side
     * chosen must be non-null.
     */
    public String getNumber(){
        if(isProcessingHeader()){
            return currentProcessingHeader.getOrderNr();
        }else{
            return currentProcessingItem.getItemNr();
        }
    }
    public String getItemType(){
        if(!isProcessingHeader()){
            return currentProcessingItem.getItemType();
        }else{
            return null;
        }
    }
    /**
     * Only a ProductionOrderHeader carries a product here, so any other header yields null; in
     * item mode the product comes from the current item.
     */
    public ProductEntity getProduct(){
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                return ((ProductionOrderHeader)currentProcessingHeader).getProduct();
            } else return null;
        }else{
            return currentProcessingItem.getProduct();
        }
    }

    /**
     * getProduct is evaluated twice, once for the null check and once for the description.
     */
    public String getProductName(){
        if(getProduct() != null) return getProduct().getDescription();
        return null;
    }

    /**
     * A header that is not a ProductionOrderHeader counts as having no barcode and returns true.
     */
    public boolean isBarcodeEmpty(){
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                return ((ProductionOrderHeader)currentProcessingHeader).getProductBarcode() == null;
            } else return true;
        } else return currentProcessingItem.getProductBarcode()==null;
    }

    /**
     * Only the item branch runs through Utils.capitalizeWord; the header text is returned as the
     * header builds it.
     */
    public String getProductBarcodeString(Context context){
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                return ((ProductionOrderHeader)currentProcessingHeader).getProductBarcodeString(context);
            } else return null;
        } else return Utils.capitalizeWord(currentProcessingItem.getProductBarcodeString(context));
    }

    public String getPackingUnitDescription(){
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                return ((ProductionOrderHeader)currentProcessingHeader).getPackingUnitDescription();
            } else return null;
        } else return Utils.capitalizeWord(currentProcessingItem.getPackingUnitDescription());
    }

    /**
     * Returns the status id rather than a label; the header id is returned as is, the item id
     * capitalised, and a non-production header gives null.
     */
    public String getStatus(){
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                return ((ProductionOrderHeader)currentProcessingHeader).getHeaderStatus().getId();
            } else return null;
        } else return Utils.capitalizeWord(currentProcessingItem.getItemStatus().getId());
    }

    /**
     * In header mode the requested quantity of a production header is used, and any other header
     * reports zero instead of null, so callers can do arithmetic on the result.
     */
    public BigDecimal getQuantity(){
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                return ((ProductionOrderHeader)currentProcessingHeader).getRequestedQuantity();
            } else return BigDecimal.ZERO;
        } else return currentProcessingItem.getQuantity();
    }
    public BigDecimal getQuantityToBeScanned(){
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                return ((ProductionOrderHeader)currentProcessingHeader).getQuantityToBeScanned();
            } else return BigDecimal.ZERO;
        } else return currentProcessingItem.getQuantityToBeScanned();
    }
    /**
     * Production headers take the bin location of their workplace location; a missing workplace
     * location or a non-production header gives null.
     */
    public String getBinLocation(){
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                if(((ProductionOrderHeader)currentProcessingHeader).getWorkplaceLocation() != null)
                    return ((ProductionOrderHeader)currentProcessingHeader).getWorkplaceLocation().getBinlocation();
                else return null;
            } else return null;
        } else return currentProcessingItem.getBinLocation();
    }
    /**
     * Both flags are fixed to false at this level; an overriding class can turn on the extra
     * behaviour.
     */
    public boolean isMultiProductFlowEnabled(){return false;}
    public boolean isUpdateScanDetailsAdapter(){return false;}

    /**
     * A container set through setContainer takes priority over the header's or item's own
     * container; setting it back to null restores that fallback.
     */
    public ContainerEntity getContainer(){
        if(container != null) return container;
        if(isProcessingHeader()){
            if(currentProcessingHeader instanceof ProductionOrderHeader){
                return ((ProductionOrderHeader)currentProcessingHeader).getContainer();
            } else return null;
        } else return currentProcessingItem.getContainer();
    }
    /**
     * Only lines of type CN (any case) are candidates; a line matches on its container barcode
     * ignoring case, or else on its SSCC with exact case, and the first match in list order is
     * returned. orderItems must be non-null.
     */
    public I checkForMatchingContainer(String containerBarcode) {
        if (orderItems.isEmpty())
            return null;

        for (I orderItem :orderItems) {
            if (orderItem.getItemType() != null && orderItem.getItemType().equalsIgnoreCase("CN")) {
                if ((orderItem.getContainer() != null &&
                        orderItem.getContainer().getContainerBarCode() != null) &&
                        orderItem.getContainer().getContainerBarCode().equalsIgnoreCase(containerBarcode))
                    return orderItem;
                else if (orderItem.getSscc() != null &&
                        orderItem.getSscc().equals(containerBarcode))
                    return orderItem;
            }
        }
        return null;
    }

    /**
     * Only lines of type IT (any case) are candidates; a line matches when its packing unit's main
     * barcode or any of its related barcodes equals the scan ignoring case, first match in list
     * order wins.
     */
    public I checkForMatchingProduct(String productBarcode) {
        if (orderItems.isEmpty())
            return null;

        for (I orderItem : orderItems) {
            if (orderItem.getItemType() != null && orderItem.getItemType().equalsIgnoreCase("IT")) {
                if (orderItem.getPackingUnit()!=null && orderItem.getPackingUnit().getBarcode() != null &&
                        orderItem.getPackingUnit().getBarcode().equalsIgnoreCase(productBarcode))
                    return orderItem;
                else if (orderItem.getPackingUnit() != null &&
                        orderItem.getPackingUnit().getRelatedBarcodes() != null &&
                        orderItem.getPackingUnit().getRelatedBarcodes().stream().anyMatch(barcodeValue -> barcodeValue.equalsIgnoreCase(productBarcode)))
                    return orderItem;
            }
        }
        return null;
    }

    /**
     * Scans shorter than 6 characters never match, and items without a bin location are skipped.
     * The scan only has to equal the tail of the location barcode: for a location barcode
     * WH01-A-0305 (11 characters) and scan A-0305 (6), substring(5) gives A-0305, which matches.
     * When a container is given, the item must also pass isContainerMatching for that container's
     * barcode; a null container accepts any item.
     */
    public I checkForItemWithMatchingLocation(List<I> orderItems, String locationBarcodeValue, ContainerEntity container){
        //check if we have an item with same location barcode, where containers also match if available
        if(!orderItems.isEmpty() && locationBarcodeValue != null && locationBarcodeValue.length() >=6) {
            for (I orderItem : orderItems) {
                if(orderItem.getBinLocation() != null) {
                    String binLocationBarcode = orderItem.getLocation().getBarcode();
                    //the scanned value only has to match the end of the location barcode
                    if (binLocationBarcode != null && binLocationBarcode.length() >= 6
                            && binLocationBarcode.length() - locationBarcodeValue.length() >= 0
                            && binLocationBarcode.substring(binLocationBarcode.length() - locationBarcodeValue.length())
                            .equalsIgnoreCase(locationBarcodeValue)) {
                        if (container == null || orderItem.isContainerMatching(container.getContainerBarCode()))
                            return orderItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks first for the entry whose container barcode equals the given container's, then falls
     * back to the first entry without a container; returns null when neither exists. Example: with
     * entries for C1 and for loose stock, container C2 gets the loose entry.
     */
    public ContainerProductScanOverview getCurrentContainerProductStockOverview(ContainerEntity container) {

        ContainerProductScanOverview requiredContainerProductScanOverview = null;

        if(container != null){
            requiredContainerProductScanOverview = containerProductScanOverviewList.stream().filter(containerProductScanOverview-> containerProductScanOverview.getContainer()!=null && containerProductScanOverview.getContainer().getContainerBarCode().equals(container.getContainerBarCode())).findFirst().orElse(null);
        }

        if (requiredContainerProductScanOverview == null) {
            requiredContainerProductScanOverview = containerProductScanOverviewList.stream().filter(containerProductScanOverview -> containerProductScanOverview.getContainer() == null).findFirst().orElse(null);
        }

        return requiredContainerProductScanOverview;
    }

    public void updateContainerProductStockOverviewList() {

        // Because the lookup falls back to the containerless entry, a new entry is created only
        // when neither a matching nor a containerless entry exists; it is then tied to
        // getContainer(), which may be null.
        ContainerProductScanOverview requiredContainerProductScanOverview = getCurrentContainerProductStockOverview(getContainer());
        if (requiredContainerProductScanOverview == null) {
            requiredContainerProductScanOverview = new ContainerProductScanOverview(getContainer(),new ArrayList<ProductScanOverview>());
            containerProductScanOverviewList.add(requiredContainerProductScanOverview);
        }

        // Entries are keyed by item id, so each item appears at most once per overview; a new
        // entry starts with zero for both quantities.
        boolean isProductAvailable = requiredContainerProductScanOverview.getProductScanOverviews().stream().anyMatch(productScanOverview -> productScanOverview.getOrderItem().getItemId().equals(getCurrentProcessingItem().getItemId()));


        if (!isProductAvailable) {
            OrderItem orderItem = getCurrentProcessingItem();
            ProductScanOverview productStockOverview = new ProductScanOverview(getCurrentProcessingItem(), BigDecimal.ZERO, BigDecimal.ZERO);
            requiredContainerProductScanOverview.getProductScanOverviews().add(productStockOverview);
        }
    }

    /**
     * Sums the scanned quantities of every entry of the current item, across all containers: 2 in
     * one container plus 3 loose gives 5. Items split off the same product count apart.
     */
    public BigDecimal getScannedQuantity() {
        BigDecimal scannedQuantity = BigDecimal.ZERO;
        // A null list gives zero instead of failing, unlike the update methods, which dereference
        // it directly.
        if (containerProductScanOverviewList != null) {
            for (ContainerProductScanOverview containerProductScanOverview : containerProductScanOverviewList) {
                for (ProductScanOverview productStockOverview : containerProductScanOverview.getProductScanOverviews()) {
                    if (productStockOverview.getOrderItem().getItemId().equals(getCurrentProcessingItem().getItemId())) {
                        scannedQuantity = scannedQuantity.add(productStockOverview.getScannedQuantity());
                    }
                }
            }
        }
        return scannedQuantity;
    }

    /**
     * Compares product ids, not item ids, so different lines of the same product count as the
     * current one; false when the current item has no product, while the passed item must have
     * one.
     */
    public boolean isCurrentVisibleProduct(I orderItem) {
        return (getCurrentProcessingItem().getProduct() != null && orderItem.getProduct().getProductId().equals(getCurrentProcessingItem().getProduct().getProductId()));
    }

    /**
     * Expects updateContainerProductStockOverviewList to have run for the same container and item;
     * if the overview has no entry for the current item, nothing changes. With true the scan is
     * added (3 already scanned plus 2 gives 5), with false it replaces the stored value (gives 2).
     */
    public void updateScannedQuantity(BigDecimal scannedQty, boolean isQtyAterNextScan) {
        ContainerProductScanOverview requiredContainerProductStockOverview = getCurrentContainerProductStockOverview(getContainer());
        ProductScanOverview byProductName =
                requiredContainerProductStockOverview.getProductScanOverviews().stream()
                        .filter(productStockOverview -> productStockOverview.getOrderItem().getItemId()
                                .equals(getCurrentProcessingItem().getItemId())).findFirst().orElse(null);
        if (byProductName != null) {
            if (isQtyAterNextScan) {
                byProductName.updateScannedQuantity(byProductName.getScannedQuantity().add(scannedQty));
            } else {
                byProductName.updateScannedQuantity(scannedQty);
            }
        }
    }

    /**
     * Public field, so it can be changed directly as well as through setProductChangeTrigger.
     */
    public boolean productChangeTrigger = false;

    /**
     * Joins the product descriptions of processed items in processing order with
     * Utils.seperatedConcat and a comma, skipping items without a product; returns null when none
     * has a product. Example: Flour, an item without a product, then Sugar joins Flour and Sugar.
     * itemsBeingProcessed must be non-null.
     */
    public String getProcessedMaterials(){
        String processedMaterialDescription = null;
        for (I orderItem:itemsBeingProcessed){
            if(orderItem.getProduct() == null)
                continue;
            if(processedMaterialDescription == null){
                processedMaterialDescription = orderItem.getProduct().getDescription();
            }
            else{
                processedMaterialDescription = Utils.seperatedConcat(",",processedMaterialDescription, orderItem.getProduct().getDescription());
            }
        }
        return processedMaterialDescription;
    }
}
