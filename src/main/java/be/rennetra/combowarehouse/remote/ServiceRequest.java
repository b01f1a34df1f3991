/*
 * Declares the HTTP requests the app makes as a Retrofit service interface, so it holds no state
 * or logic of its own. Each method maps to one request whose path segments, query parameters, form
 * fields, multipart parts or body come from its parameters. Each returns a Call that sends nothing
 * until it is executed or enqueued, and each Call can run only once unless cloned. The base URL
 * and body converters come from the Retrofit instance that builds the implementation. Paths with a
 * leading slash resolve from the host root, dropping any path in the base URL, while paths without
 * one are appended to the base URL's path.
 */
package be.rennetra.combowarehouse.remote;

import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.AndroidTaskEntity;
import be.rennetra.combowarehouse.entities.AppUpdateJson;
import be.rennetra.combowarehouse.entities.AuthenticationInfo;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.ContainerTypeEntity;
import be.rennetra.combowarehouse.entities.DailyExpirationCheckStructure;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.LocationWithProductStock;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.RelocationItemStructure;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.entities.TransportRoute;
import be.rennetra.combowarehouse.entities.UserEntity;
import be.rennetra.combowarehouse.entities.WarehouseTaskEntity;
import be.rennetra.combowarehouse.model.AccessToken;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.model.LoginAttemptRequestModel;
import be.rennetra.combowarehouse.model.LoginAttemptResponseModel;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.model.TokenAttemptRequestModel;
import be.rennetra.combowarehouse.model.WarehouseRequestResponse;
import be.rennetra.combowarehouse.utilities.serverdetails.BuildDetails;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ServiceRequest
{

    /**
     * Despite its name, the request carries no credentials or parameters of its own. It is a bare
     * GET to the ping path, and the String result is whatever the configured converter makes of
     * the response body.
     */
    @GET("api/logintest/ping/")
    Call<String> login();

    /**
     * Declaring LinkedHashMap rather than Map asks the converter for an insertion-ordered map, so
     * entries iterate in the order they were parsed from the response.
     */
    @GET("api/whoami")
    Call<LinkedHashMap<String, String>> whoami();

    @GET("api/user/userIds")
    Call<List<String>> getAllUserIds();

    /**
     * Reads the server's build details. The response body is deserialised into BuildDetails by the
     * configured converter.
     */
    @GET("api/systeminfo/version")
    Call<BuildDetails> version();

    /**
     * Form-encoded POST to the tenant realm's OpenID Connect token endpoint, with client_id,
     * grant_type and scope sent as form fields. A null field is left out of the form. Because of
     * the leading slash, this reaches the token endpoint only when the base URL is on the identity
     * server's host. tenant is percent-encoded as one path segment, so a slash in it becomes %2F,
     * and a null tenant makes Retrofit throw while building the request.
     */
    @FormUrlEncoded
    @POST("/realms/{tenant}/protocol/openid-connect/token")
    Call<AccessToken> getAccessToken(@Path("tenant") String tenant, @Field("client_id") String clientId,
                                     @Field("grant_type") String grantType, @Field("scope") String scope);

    /**
     * Same endpoint and encoding as getAccessToken, but the form carries refresh_token in place of
     * scope. Under OAuth 2.0 the caller passes the grant type refresh_token together with the
     * refresh token from an earlier AccessToken.
     */
    @FormUrlEncoded
    @POST("/realms/{tenant}/protocol/openid-connect/token")
    Call<AccessToken> getRefreshToken(@Path("tenant") String tenant, @Field("client_id") String clientId,
                                      @Field("grant_type") String grantType, @Field("refresh_token") String refTok);

    /**
     * Unlike the two calls above, the realm is fixed in the path. The request model is serialised
     * as a converter-built body rather than form fields, so the content type is whatever the body
     * converter emits.
     */
    @POST("/realms/test/protocol/openid-connect/token")
    Call<AccessToken> getToken(@Body TokenAttemptRequestModel attemptRequestModel);


    /**
     * Both ids become percent-encoded path segments, and a null in either makes Retrofit throw
     * before any request is sent. The result is the single picking item, not its header.
     */
    @GET("api/pickingOrder/{headerid}/{itemid}/getItemforAndroid")
    Call<PickingOrderItem> getPickingItemforAndroid(@Path("headerid") String headerId, @Path("itemid") String itemId);
    /**
     * Returns the header type for the given id, which carries the items the name refers to.
     */
    @GET("api/pickingOrder/{headerid}/getItemsforAndroid")
    Call<PickingOrderHeader> getPickingItemsforAndroid(@Path("headerid") String headerId);

    /**
     * The scanned barcode text is percent-encoded as a single path segment, so characters such as
     * / or spaces cannot split or break the path.
     */
    @GET("api/pickingOrder/{orderBarcode}/getOrderByBarcode")
    Call<PickingOrderHeader> getPickingOrderByBarcodeAndroid(@Path("orderBarcode") String orderBarcode);

    /**
     * Same barcode lookup pattern as picking, applied to production orders.
     */
    @GET("api/productionOrder/{orderBarcode}/getOrderByBarcode")
    Call<ProductionOrderHeader> getProductionOrderByBarcodeAndroid(@Path("orderBarcode") String orderBarcode);

    /**
     * Looks up a production batch rather than an order, returning ProductionOrderBatch.
     */
    @GET("api/productionBatch/{orderBarcode}/getBatchByBarcode")
    Call<ProductionOrderBatch> getProductionBatchByBarcodeAndroid(@Path("orderBarcode") String orderBarcode);

    @GET("api/shipment/{orderBarcode}/getOrderByBarcode")
    Call<ShippingHeader> getShippingOrderByBarcodeAndroid(@Path("orderBarcode") String orderBarcode);

    @GET("api/delivery/{orderBarcode}/getOrderByBarcode")
    Call<DeliveryHeader> getDeliveryOrderByBarcodeAndroid(@Path("orderBarcode") String orderBarcode);

    /**
     * Returns a list of delivery headers for the barcode, whereas getDeliveryOrderByBarcodeAndroid
     * on the similar path returns exactly one header.
     */
    @GET("api/delivery/{barcode}/getOrdersByBarcode")
    Call<List<DeliveryHeader>> getDeliveryOrdersByBarcodeAndroid(@Path("barcode") String barcode);

    @GET("api/delivery/{headerid}/getItemsforAndroid")
    Call<DeliveryHeader> getDeliveryItemsforAndroid(@Path("headerid") String headerId);

    /**
     * Unlike the picking item call, this returns a whole DeliveryHeader even though a single item
     * id is given.
     */
    @GET("api/delivery/{headerid}/{itemid}/getItemforAndroid")
    Call<DeliveryHeader> getDeliveryItemforAndroid(@Path("headerid") String headerId, @Path("itemid") String itemId);

    @GET("api/shipment/{headerid}/getItemsforAndroid")
    Call<ShippingHeader> getShipmentItemsforAndroid(@Path("headerid") String headerId);

    /**
     * Follows the delivery pattern: one item id in the path, a ShippingHeader back.
     */
    @GET("api/shipment/{headerid}/{itemid}/getItemforAndroid")
    Call<ShippingHeader> getShipmentItemforAndroid(@Path("headerid") String headerId, @Path("itemid") String itemId);

    /**
     * The leading slash resolves this from the host root, unlike the neighbouring api/ paths that
     * hang off the base URL's path.
     */
    @GET("/api/productionOrder/{headerid}/getItemsforAndroid")
    Call<ProductionOrderHeader> getProductionOrderItemsForAndroid(@Path("headerid") String headerId);

    /**
     * Although sent as a GET, the path names an add operation. The picking header id and the
     * scanned container barcode both travel as path segments.
     */
    @GET("api/pickingOrder/{headerid}/{containerBarcode}/addContainerItemToPicking")
    Call<String> addContainerItemToPicking(@Path("headerid") String headerId, @Path("containerBarcode") String containerBarcode);

    @GET("/api/product/{barcode}/getProductFromBarcodeForAndroid")
    Call<ProductEntity> getProductUsingBarcodeForAndroid(@Path("barcode") String barcode);

    @GET("/api/product/{productnumber}/getProductFromProductNumberForAndroid")
    Call<ProductEntity> getProductUsingProductNumberForAndroid(@Path("productnumber") String productNumber);

    /**
     * Plural variant of the barcode lookup: returns every product matching the barcode as a list
     * instead of one ProductEntity.
     */
    @GET("/api/product/{barcode}/getProductsFromBarcodeForAndroid")
    Call<List<ProductEntity>> getProductsUsingBarcodeForAndroid(@Path("barcode") String barcode);

    /**
     * Answers per user id whether manual input is allowed. The Boolean may be null if the response
     * body is empty.
     */
    @GET("api/user/{id}/manualInputAllowed")
    Call<Boolean> manualInputAllowed(@Path("id") String id);

    /**
     * Returns the bin locations as plain strings rather than LocationEntity objects.
     */
    @GET("api/location/getAllBinLocations")
    Call<List<String>> getAllBinLocations();

    /**
     * The barcodes go in the request body and lastSyncDate goes in the instance query parameter. A
     * null lastSyncDate leaves the parameter out.
     */
    @POST("api/location/addLocationBarcodes")
    Call<Integer> addLocationBarcodes(@Query("instance")String lastSyncDate,
                                                @Body List<String> barcodes);

    /**
     * Overload taking only a type: the server picks the container barcode. The two-argument form
     * below also sends one chosen by the caller, and Retrofit tells them apart by Java signature.
     */
    @GET("api/container/{containerType}/createNewContainer")
    Call<ContainerEntity> createNewContainer(@Path("containerType") String containerType);

    @GET("api/containerType/getAllContainerTypes")
    Call<List<ContainerTypeEntity>> getAllContainerTypes();

    /**
     * The container barcode comes first in the path, then the container type. Swapping the
     * arguments would still build a valid URL, but with the values in the wrong segments.
     */
    @GET("api/container/{containerBarcode}/{containerType}/createNewContainer")
    Call<ContainerEntity> createNewContainer(@Path("containerBarcode") String containerBarcode,
                                                       @Path("containerType") String containerType);

    /**
     * The picking, shipping and plain variants below share one argument shape and differ only in
     * the path's final segment.
     */
    @GET("api/container/{containerBarcode}/getContainerWithBarcodeOnPicking")
    Call<ContainerEntity> getContainerWithBarcodeOnPicking(@Path("containerBarcode") String containerBarcode);
    @GET("api/container/{containerBarcode}/getContainerWithBarcodeOnShipping")
    Call<ContainerEntity> getContainerWithBarcodeOnShipping(@Path("containerBarcode") String containerBarcode);
    @GET("api/container/{containerBarcode}/getContainerWithBarcode")
    Call<ContainerEntity> getContainerWithBarcode(@Path("containerBarcode") String containerBarcode);
    /**
     * Looks the container up by SSCC code rather than by its barcode.
     */
    @GET("api/container/{sscc}/getContainerWithSSCC")
    Call<ContainerEntity> getContainerWithSSCC(@Path("sscc") String sscc);

    @GET("api/user/{id}/getUserDetails")
    Call<UserEntity> getUserDetails(@Path("id") String id);

    @GET("api/user/{id}/getUserProfileImage")
    Call<ResponseBody> getUserProfileImage(@Path("id") String id);

    @Multipart
    @POST("api/attachment/uploadSSCCAttachment")
    Call<String> handleSSCCAttachmentUploadList(
												@Part ArrayList<MultipartBody.Part> attachmentList,
                                                @Query("attachmentType") String attachmentType,
                                                @Query("path") String path,
                                                @Query("sscc") String sscc);

    /**
     * Same upload shape as the SSCC variant, but keyed by the query parameter spelled exactly
     * headerID, with that capitalisation.
     */
    @Multipart
    @POST("api/attachment/uploadAttachmentList")
    Call<String> handleAttachmentUploadList(@Part ArrayList<MultipartBody.Part> attachmentList,
                                            @Query("attachmentType") String attachmentType,
                                            @Query("path") String path,
											@Query("headerID") String headerId);
                                                

    /**
     * Inventory variant: the attachments are tied to an inventory date and a bin location, both
     * sent as query strings.
     */
    @Multipart
    @POST("api/attachment/uploadInventoryAttachmentList")
    Call<String> handleInventoryAttachmentUploadList(@Part ArrayList<MultipartBody.Part> attachmentList,
                                            @Query("attachmentType") String attachmentType,
                                            @Query("path") String path,
                                            @Query("inventoryDate") String inventoryDate,
                                            @Query("binlocation") String binlocation);


    /**
     * Relative path with no api prefix, so it resolves to loginAttempts directly under the base
     * URL's path.
     */
    @POST("loginAttempts")
    Call<LoginAttemptResponseModel> loginAttempts(@Body LoginAttemptRequestModel attemptRequestModel);

    @GET
    @Streaming
    Call<ResponseBody> downloadNewVersion(@Url String url);

    /**
     * Fetched from the host root, so any path in the base URL is ignored.
     */
    @GET("/combowarehouse.json")
    Call<AppUpdateJson> getAppUpdateJson();

    /**
     * Hits the same path with the same return type as authenticationUrl.
     */
    @GET("api/systeminfo/authenticationInfo")
    Call<AuthenticationInfo> getAuthenticationUrl();

    /**
     * The filter object is sent as the request body. The trailing slash stays in the request path
     * exactly as written.
     */
    @POST("/api/warehouse/picking/tasklist/")
    Call<List<PickingOrderHeader>> findPickingTasksForMe(@Body AndroidOrderParamter androidOrderParamter);

    /**
     * Same body shape as the picking task list, but this path has no trailing slash.
     */
    @POST("/api/warehouse/production/tasklist")
    Call<List<ProductionOrderHeader>> findProductionOrdersForMe(@Body AndroidOrderParamter androidOrderParamter);

    /**
     * Same filter body, returning production batches instead of orders.
     */
    @POST("/api/warehouse/productionBatch/tasklist")
    Call<List<ProductionOrderBatch>> findProductionBatchTasksForMe(@Body AndroidOrderParamter androidOrderParamter);

    @POST("/api/warehouse/shipment/tasklist/")
    Call<List<ShippingHeader>> findShipmentTasksForMe(@Body AndroidOrderParamter androidOrderParamter);

    /**
     * The delivery task list keeps the trailing slash, like the picking and shipment lists.
     */
    @POST("/api/warehouse/delivery/tasklist/")
    Call<List<DeliveryHeader>> findDeliveryTasksForMe(@Body AndroidOrderParamter androidOrderParamter);

    /**
     * Uses the api/ relative form, while the shipment-based planning lookup below starts from the
     * host root.
     */
    @GET("api/transportRouteSchedule/{routeId}/getAllTransportPlanningsForTransportRoute")
    Call<List<TransportPlanning>> getAllTransportPlanningsForTransportRoute(@Path("routeId") String id);

    @GET("/api/shipment/{headerid}/getAllTransportPlanningsForShipment")
    Call<List<TransportPlanning>> getAllTransportPlanningsForShipment(@Path("headerid") String headerId);

    @GET("api/shipment/getAllTransportRoutes")
    Call<List<TransportRoute>> getAllTransportRoutes();

    /**
     * Asks, per picking header, whether the order should be blocked because stock is unavailable.
     */
    @GET("api/pickingOrder/{headerid}/isBlockPickingOrderAsStockUnavailable")
    Call<Boolean> isBlockPickingOrderAsStockUnavailable(@Path("headerid") String headerId);

    @GET("/api/warehouse/lottracking")
    Call<Boolean> isLotTrackingEnabled();

    /**
     * Returns the server's quantity scale as an Integer.
     */
    @GET("api/warehouse/getQuantityScale")
    Call<Integer> getQuantityScale();

    @POST("api/pickingOrder/updatePickingItem")
    Call<String> updatePickingItem(@Body PickingOrderItem pickingItem);

    /**
     * Batch form of updatePickingItem: the whole list is serialised as one JSON array body.
     */
    @POST("api/pickingOrder/updatePickingItems")
    Call<String> updatePickingItems(@Body List<PickingOrderItem> pickingItems);

    @POST("api/shipment/updateShippingItem")
    Call<String> updateShippingItem(@Body ShippingItem shippingItem);

    /**
     * Same body as updateShippingHeaders. The path additionally names SSCC printing, left to the
     * server.
     */
    @POST("api/shipment/updateShippingHeadersAndPrintSSCC")
    Call<String> updateShippingHeadersAndPrintSSCC(@Body List<ShippingHeader> shippingHeader);
    @POST("api/shipment/updateShippingHeaders")
    Call<String> updateShippingHeaders(@Body List<ShippingHeader> shippingHeader);

    @GET("api/systeminfo/authenticationInfo")
    Call<AuthenticationInfo> authenticationUrl();


    /**
     * Boolean existence check for a container barcode, used without fetching the entity.
     */
    @GET("api/container/{containerBarcode}/checkIfExist")
    Call<Boolean> checkIfContainerWithBarcodeExist(@Path("containerBarcode") String containerBarcode);

    @POST("api/productionOrder/updateProductionOrder")
    Call<String> updateProductionOrder(@Body ProductionOrderHeader productionOrderHeader);

    @POST("api/productionOrder/updateProductionStep")
    Call<String> updateProductionStep(@Body ProductionOrderStep productionOrderStep);

    @POST("api/productionOrder/updateProductionSteps")
    Call<String> updateProductionSteps(@Body List<ProductionOrderStep> productionOrderSteps);

    /**
     * A POST with no body: every value, including consumedQuantity, travels as a query string, so
     * number formatting is up to the caller. A null value drops that parameter entirely.
     */
    @POST("/api/productionOrder/updateProductionOrderFromAndroid")
    Call<String> updateProductionOrderFromAndroid(@Query("headerId") String headerId,
                                                  @Query("itemId") String itemId,
                                                  @Query("consumedQuantity") String consumedQuantity,
                                                  @Query("status") String status,
                                                  @Query("reason") String reason);

    /**
     * Header-level counterpart sending producedQuantity and a note. Nulls are omitted as above.
     */
    @POST("/api/productionOrder/updateHeaderStatusFromAndroid")
    Call<String> updateHeaderStatusFromAndroid(@Query("headerId") String headerId,
                                               @Query("producedQuantity") String producedQuantity,
                                               @Query("status") String status,
                                               @Query("note") String note);

    /**
     * Combines the header and item updates in one request. All seven values are optional query
     * parameters.
     */
    @POST("/api/productionOrder/updateOrderFromAndroid")
    Call<String> updateOrderFromAndroid(@Query("headerId") String headerId,
                                        @Query("producedQuantity") String producedQuantity,
                                        @Query("note") String note,
                                        @Query("itemId") String itemId,
                                        @Query("consumedQuantity") String consumedQuantity,
                                        @Query("reason") String reason,
                                        @Query("status") String status);


    /**
     * The team is passed as a single path segment. Any separator the caller puts in the string
     * stays inside that segment, except that a slash would be encoded as %2F.
     */
    @GET("api/pickingOrder/{headerid}/{newstatus}/{team}/assignPickingOrder")
    Call<String> assignPickingOrder(@Path("headerid") String headerId,@Path("newstatus") String newstatus,@Path("team") String teamUsers);

    @GET("api/productionOrder/{headerid}/{newstatus}/{team}/assignProductionOrder")
    Call<String> assignProductionOrder(@Path("headerid") String headerId,@Path("newstatus") String newstatus,@Path("team") String teamUsers);

    @GET("api/shipment/{headerid}/{newstatus}/{team}/assignShippingOrder")
    Call<String> assignShippingOrder(@Path("headerid") String headerId,@Path("newstatus") String newstatus,@Path("team") String teamUsers);

    /**
     * Links a shipment to a transport planning. Only the two ids are sent, with no status or team.
     */
    @GET("api/shipment/{headerid}/{transportPlanningId}/assignShippingTransport")
    Call<String> assignShippingTransport(@Path("headerid") String shippingHeaderId,@Path("transportPlanningId") String transportPlanningId);

    @GET("api/delivery/{headerid}/{newstatus}/{team}/assignDeliveryOrder")
    Call<String> assignDeliveryOrder(@Path("headerid") String headerId,@Path("newstatus") String newstatus,@Path("team") String teamUsers);

    /**
     * Completes the delivery with only its header id. The path carries no status value.
     */
    @GET("api/delivery/{headerid}/completeDelivery")
    Call<String> completeDelivery(@Path("headerid") String headerId);

    /**
     * Returns the status record the server treats as completed for shipments. The two calls below
     * do the same for picking and production.
     */
    @GET("api/shipment/fetchShipmentCompletedStatus")
    Call<StatusEntity> fetchShipmentCompletedStatus();

    @GET("api/pickingOrder/fetchPickingCompletedStatus")
    Call<StatusEntity> fetchPickingCompletedStatus();

    @GET("api/productionOrder/fetchProductionFinishStatus")
    Call<StatusEntity> fetchProductionFinishStatus();


    /**
     * A POST with no body: the header id and printer both go in the query string. The printer is
     * passed as a String, so any structured printer value must be encoded by the caller.
     */
    @POST("/api/printerRegistration/printDeliverySSCC")
    Call<Integer> printDeliverySSCC(@Query("headerId") String headerId, @Query("selectedPrinter") String printerObject);

    /**
     * Unlike printDeliverySSCC, the SSCC codes to print travel as the JSON body, while the printer
     * stays in the query.
     */
    @POST("/api/printerRegistration/printShipmentSSCC")
    Call<Integer> printShipmentSSCC(@Body List<String> sscc, @Query("selectedPrinter") String printerObject);

    @GET("/api/printerRegistration/printerList")
    Call<List<String>> findPrinterList();

    /**
     * The old status becomes a path segment, and the reply lists the statuses allowed from it.
     */
    @GET("/api/productionorderstatus/{status}/getAllowedStatusFor")
    Call<List<StatusEntity>> getAllowedStatusFor(@Path("status") String oldStatus);

    /**
     * The header and item ids identify the item to split. The list body carries the resulting
     * picking items.
     */
    @POST("api/pickingOrder/assignPallet")
    Call<String> splitPickingItemAndAssignPallet(@Query("headerId") String headerId,
                                                 @Query("itemId") String itemId,
                                                 @Body ArrayList<PickingOrderItem> pickingOrderItemList);

    @POST("api/delivery/updateDeliveryItem")
    Call<String> updateDeliveryItem(@Body DeliveryItem updatedDeliveryItem);

    @POST("api/delivery/updateDeliveryItems")
    Call<String> updateDeliveryItems(@Body List<DeliveryItem> updatedDeliveryItem);

    /**
     * Inventory calls below all scope their work by inventoryDate and, most of them, by
     * binlocation as query strings.
     */
    @POST("/api/inventoryRun/checkInventoryRunScanUserAvailability")
    Call<String> checkInventoryRunScanUserAvailability(@Query("inventoryDate") String inventoryDate, @Query("binlocation") String binlocation);

    @POST("/api/inventoryRun/getCurrentInventoryRunScanUsers")
    Call<HashMap<String, String>> getCurrentInventoryRunScanUsers(@Query("inventoryDate") String inventoryDate, @Query("binlocation") String binlocation);

    @POST("/api/inventoryRun/getAllInventoryRunsByLocationAndUser")
    Call<List<InventoryRunStructure>> getAllInventoryRunsByLocationAndUser(@Query("inventoryDate") String inventoryDate, @Query("binlocation") String binlocation);

    /**
     * Scoped only by inventory date, without a bin location.
     */
    @POST("/api/inventoryRun/getAllRecountableInventoryRuns")
    Call<List<InventoryRunStructure>> getAllRecountableInventoryRuns(@Query("inventoryDate") String inventoryDate);

    @GET("/api/inventoryRun/getAvailableInventoryRun")
    Call<String> getAvailableInventoryRun();

    @GET("/api/inventoryRun/getCurrentStepInInventoryRun")
    Call<String> getCurrentStepInInventoryRun(@Query("inventoryDate") String inventoryDate);

    /**
     * overrideInventory is a primitive, so it is always sent as true or false and can never be
     * omitted the way a null String is. The update rows travel as the body.
     */
    @POST("/api/inventoryRun/updateInventory")
    Call<Integer> updateInventoryRun(@Query("inventoryDate") String inventoryDate, @Query("binlocation") String binlocation, @Query("scanUserCode") String scanUserCode, @Query("overrideInventory") boolean overrideInventory, @Body ArrayList<InventoryRunStructure> updateList);


    /**
     * Daily expiration check mirrors the inventory calls, keyed by dailyExpirationCheckDate
     * instead of inventoryDate.
     */
    @POST("/api/dailyExpirationCheck/checkDailyExpirationCheckScanUserAvailability")
    Call<String> checkDailyExpirationCheckScanUserAvailability(@Query("dailyExpirationCheckDate") String dailyExpirationCheckDate, @Query("binlocation") String binlocation);


    @POST("/api/dailyExpirationCheck/getAllDailyExpirationChecksByLocationAndUser")
    Call<List<DailyExpirationCheckStructure>> getAllDailyExpirationChecksByLocationAndUser(@Query("dailyExpirationCheckDate") String dailyExpirationCheckDate, @Query("binlocation") String binlocation);

    @GET("/api/dailyExpirationCheck/getAvailableDailyExpirationCheck")
    Call<String> getAvailableDailyExpirationCheck();

    @GET("/api/dailyExpirationCheck/getCurrentStepInDailyExpirationCheck")
    Call<String> getCurrentStepInDailyExpirationCheck(@Query("dailyExpirationCheckDate") String dailyExpirationCheckDate);

    /**
     * Same shape as updateInventoryRun but without an override flag. The rows are sent as a List
     * body.
     */
    @POST("/api/dailyExpirationCheck/updateDailyExpirationCheck")
    Call<Integer> updateDailyExpirationCheck(@Query("dailyExpirationCheckDate") String dailyExpirationCheckDate, @Query("binlocation") String binlocation, @Query("scanUserCode") String scanUserCode, @Body List<DailyExpirationCheckStructure> updateList);

    /**
     * A GET that names SSCC generation for a delivery order. Only the header id is sent.
     */
    @GET("api/delivery/{headerid}/autogenSSCCDelivery")
    Call<String> autoGenerateSSCCForDeliveryOrder(@Path("headerid") String headerId);


    /**
     * A GET that names blocking a shipment. Only the header id is sent.
     */
    @GET("api/shipment/{headerid}/blockShipmentAsNotAllSalesItemsAvailable")
    Call<String> blockShipmentAsNotAllSalesItemsAvailable(@Path("headerid") String headerId);


    /**
     * The bin location text is a percent-encoded path segment, so it is escaped like any other
     * path value.
     */
    @GET("/api/location/{binlocation}/get")
    Call<LocationEntity> getLocationFromBinLocation(@Path("binlocation") String currentBinLocation);


    /**
     * The response maps each key to a list of order headers. The trailing slash stays in the
     * request path.
     */
    @GET("/api/warehouse/sales/{barcode}/getLinkedOrders/")
    Call<HashMap<String, List<OrderHeader>>> getSalesLinkedOrders(@Path("barcode") String barcode);

    @GET("api/product/getAllProductsWithoutBarcode")
    Call<List<ProductEntity>> getAllProductsWithoutBarcode();

    @GET("api/product/getAllProductNumbers")
    Call<List<String>> getAllProductNumbers();

    /**
     * Product id precedes location id in the path, so swapping the arguments builds a valid but
     * different URL.
     */
    @GET("api/pickingOrder/{productid}/{locationid}/getProductStockAtLocation")
    Call<LocationWithProductStock> getProductStockAtLocation(@Path("productid") String productid, @Path("locationid") String locationid);


    /**
     * The task entity is serialised as the request body.
     */
    @POST("/api/taskService/createTaskFromAndroid")
    Call<String> createTaskFromAndroid(@Body AndroidTaskEntity androidTaskEntity);

    /**
     * GET with no parameters, so the server must know the user from the request itself.
     */
    @GET("/api/warehouse/relocation/tasklist/")
    Call<List<WarehouseTaskEntity>> findRelocationTasksAssignedToMe();

    @GET("api/relocation/{headerid}/getItemsforAndroid")
    Call<List<RelocationItemStructure>> getRelocationItemsforAndroid(@Path("headerid") String id);

    /**
     * A list query parameter is repeated once per element: ["7","9"] becomes itemId=7&itemId=9,
     * and an empty list adds no itemId at all.
     */
    @POST("api/relocation/changeStatusOfItems")
    Call<String> changeStatusOfRelocationItems(@Query("headerId") String headerId,
                                               @Query("itemId") ArrayList<String> itemIds,
                                               @Query("newStatus") String newStatus);

    /**
     * All four values are path segments, so none of them may be null. Each one is percent-encoded.
     */
    @GET("api/shipment/{headerid}/{itemid}/{binlocation}/{newstatus}/changeStatusOfItem")
    Call<String> changeStatusOfShipItem(@Path("headerid") String headerId,
                                        @Path("itemid") String itemId,
                                        @Path("binlocation") String binLocation,
                                        @Path("newstatus") String newStatus);


    /**
     * Unlike the path-based location lookup, the barcode here goes in the query string and is
     * query-encoded.
     */
    @GET("/api/location/getLocationFromBarcodeForAndroid")
    Call<LocationEntity> getLocationFromBarcodeForAndroid( @Query("locationbarcode") String locationBarcode);

    /**
     * Product id and location id are both path segments, in that order.
     */
    @GET("/api/lot/{productId}/{locationId}/list")
    Call<List<Lot>> getLotsForProductAtLocation(@Path("productId") String productId,
                                                @Path("locationId") String locationId);

    /**
     * Turning the body into LocalDateTime needs a converter that handles java.time types. The
     * declared result is a date-time, not a workflow object.
     */
    @GET("/api/location/getLocationWorkflowForUser")
    Call<LocalDateTime> getLocationWorkflowForUser();

    /**
     * The scanned barcode is sent as a path segment. The reply is the generic
     * WarehouseRequestResponse rather than an entity.
     */
    @GET("/api/location/{locationBarcode}/validateScannedBarcode")
    Call<WarehouseRequestResponse> validateScannedBarcode(@Path("locationBarcode") String locationBarcode);
}
