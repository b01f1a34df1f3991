// Part of the stand-in for the company's server, which can't be had here.
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import be.rennetra.combowarehouse.activities.inventory.structure.InventoryRunKey;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitBarcode;
import be.rennetra.combowarehouse.entities.DailyExpirationCheckStructure;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.model.Lot;

/**
 * Inventory counts, daily expiration checks, bin locations (with the location workflow), and the
 * product and lot lookups these screens make. State is seeded from stubs/data/inventory.json and
 * kept here in memory.
 *
 * An inventory run has a date and a step: "inventory_01" (first count), "inventory_02" (recount
 * of the bins whose two counts differ) or "closed". Each bin has two counting slots, "scan1" and
 * "scan2", per step. When every bin of the run has both first counts, the run moves to the recount
 * (or closes when all counts agree); it closes when the last recount arrives.
 */
public final class InventoryEndpoints implements Endpoints {
    public static final String DATA_FILE = "inventory.json";
    public static final String STEP_1 = "inventory_01";
    public static final String STEP_2 = "inventory_02";
    public static final String CLOSED = "closed";
    private static final String[] SLOTS = {"scan1", "scan2"};

    private final BackendServer server;
    private final List<ProductEntity> products;
    private final List<LocationEntity> locations;
    private final List<LotAt> lots;
    private final String runDate;
    private String runStep;
    private final List<String> runLocations;
    private final Set<String> recount = new LinkedHashSet<>();
    /** Slot owner per "step|bin|slot". */
    private final Map<String, String> slotOwners = new HashMap<>();
    /** Counted rows per "step|bin|slot". */
    private final Map<String, List<InventoryRunStructure>> counts = new LinkedHashMap<>();
    /** Uploaded photo file names per bin. */
    private final Map<String, List<String>> images = new LinkedHashMap<>();
    private final String checkDate;
    private final List<DailyExpirationCheckStructure> checkRows = new ArrayList<>();
    private final Set<String> checkedBins = new LinkedHashSet<>();

    public InventoryEndpoints(BackendServer server) {
        this.server = server;
        Seed seed = server.state().readDataFile(DATA_FILE, Seed.class);
        products = seed.products;
        locations = new ArrayList<>(seed.locations);
        lots = seed.lots;
        runDate = seed.inventoryRun.date;
        runStep = seed.inventoryRun.step;
        runLocations = seed.inventoryRun.locations;
        for (CountSeed count : seed.inventoryRun.counts) {
            String key = countKey(runStep, count.location, count.slot);
            slotOwners.put(key, count.userId);
            counts.put(key, count.rows);
            for (InventoryRunStructure row : count.rows) {
                row.setStep(runStep);
                row.setLocation(count.location);
            }
        }
        checkDate = seed.dailyExpirationCheck.date;
        for (CheckSeed row : seed.dailyExpirationCheck.rows) {
            DailyExpirationCheckStructure structure = new DailyExpirationCheckStructure();
            structure.setRecordId(row.recordId);
            structure.setLocation(row.location);
            structure.setStep("scan");
            structure.setProduct(productById(row.productId));
            structure.setLotNr(row.lotNr);
            structure.setExpirationTime(lot(row.productId, row.location, row.lotNr).getExpirationTime());
            checkRows.add(structure);
        }
    }

    @Override
    public void register(Router router) {
        router.route("GET", "/api/inventoryRun/getAvailableInventoryRun",
                request -> Reply.json(CLOSED.equals(runStep) ? null : runDate));
        router.route("GET", "/api/inventoryRun/getCurrentStepInInventoryRun",
                request -> Reply.json(runDate.equals(request.query("inventoryDate")) ? runStep : null));
        router.route("POST", "/api/inventoryRun/getAllRecountableInventoryRuns", this::recountable);
        router.route("POST", "/api/inventoryRun/checkInventoryRunScanUserAvailability", this::scanUserAvailability);
        router.route("POST", "/api/inventoryRun/getCurrentInventoryRunScanUsers", this::scanUsers);
        router.route("POST", "/api/inventoryRun/getAllInventoryRunsByLocationAndUser", this::rowsOfUser);
        router.route("POST", "/api/inventoryRun/updateInventory", this::updateInventory);
        router.route("POST", "/api/attachment/uploadInventoryAttachmentList", this::uploadImages);

        router.route("GET", "/api/dailyExpirationCheck/getAvailableDailyExpirationCheck",
                request -> Reply.json(checkDone() ? null : checkDate));
        router.route("GET", "/api/dailyExpirationCheck/getCurrentStepInDailyExpirationCheck",
                request -> Reply.json(checkDate.equals(request.query("dailyExpirationCheckDate")) ? (checkDone() ? "done" : "scan") : null));
        router.route("POST", "/api/dailyExpirationCheck/checkDailyExpirationCheckScanUserAvailability", this::checkUserAvailability);
        router.route("POST", "/api/dailyExpirationCheck/getAllDailyExpirationChecksByLocationAndUser",
                request -> Reply.json(checkRowsAt(bin(request))));
        router.route("POST", "/api/dailyExpirationCheck/updateDailyExpirationCheck", this::updateCheck);

        router.route("GET", "/api/location/([^/]+)/validateScannedBarcode", this::validateBarcode);
        router.route("POST", "/api/location/addLocationBarcodes", this::addLocationBarcodes);
        router.route("GET", "/api/product/getAllProductNumbers", this::productNumbers);
        router.route("GET", "/api/product/([^/]+)/getProductsFromBarcodeForAndroid",
                request -> Reply.json(productsByBarcode(Request.decode(request.group(1)))));
        router.route("GET", "/api/product/([^/]+)/getProductFromProductNumberForAndroid",
                request -> Reply.json(productByNumber(Request.decode(request.group(1)))));
        router.route("GET", "/api/lot/([^/]+)/([^/]+)/list", this::lotsAt);
    }

    // ----- inventory run -----

    /** The bin of a request; the app URL-encodes it before Retrofit encodes it again. */
    private static String bin(Request request) {
        String bin = request.query("binlocation");
        return bin == null ? null : Request.decode(bin);
    }

    private static String countKey(String step, String bin, String slot) {
        return step + "|" + bin + "|" + slot;
    }

    private boolean inRun(Request request, String bin) {
        if (!runDate.equals(request.query("inventoryDate")) || CLOSED.equals(runStep)) {
            return false;
        }
        return STEP_2.equals(runStep) ? recount.contains(bin) : runLocations.contains(bin);
    }

    private Reply recountable(Request request) {
        List<InventoryRunStructure> answer = new ArrayList<>();
        if (runDate.equals(request.query("inventoryDate")) && STEP_2.equals(runStep)) {
            for (String bin : recount) {
                InventoryRunStructure row = new InventoryRunStructure();
                row.setLocation(bin);
                row.setStep(runStep);
                answer.add(row);
            }
        }
        return Reply.json(answer);
    }

    /** Null when the bin is not counted now; the user's own slot; a free slot, now reserved; else "replace". */
    private Reply scanUserAvailability(Request request) {
        String bin = bin(request);
        if (!inRun(request, bin)) {
            return Reply.json(null);
        }
        String own = slotOf(bin, request.userId());
        if (own != null) {
            return Reply.text(own);
        }
        for (String slot : SLOTS) {
            String key = countKey(runStep, bin, slot);
            if (!slotOwners.containsKey(key)) {
                slotOwners.put(key, request.userId());
                return Reply.text(slot);
            }
        }
        return Reply.text("replace");
    }

    private String slotOf(String bin, String userId) {
        for (String slot : SLOTS) {
            if (userId.equalsIgnoreCase(slotOwners.get(countKey(runStep, bin, slot)))) {
                return slot;
            }
        }
        return null;
    }

    /** {"SCAN1": name, "SCAN2": name} of the slots' owners at the bin. */
    private Reply scanUsers(Request request) {
        String bin = bin(request);
        if (!inRun(request, bin)) {
            return Reply.json(null);
        }
        Map<String, String> answer = new LinkedHashMap<>();
        for (String slot : SLOTS) {
            UserRecord owner = server.state().user(slotOwners.get(countKey(runStep, bin, slot)));
            answer.put(slot.toUpperCase(), owner == null ? slot : owner.firstName + " " + owner.lastName);
        }
        return Reply.json(answer);
    }

    /** The rows the calling user counted at the bin in the current step. */
    private Reply rowsOfUser(Request request) {
        String bin = bin(request);
        String slot = inRun(request, bin) ? slotOf(bin, request.userId()) : null;
        List<InventoryRunStructure> rows = slot == null ? null : counts.get(countKey(runStep, bin, slot));
        return Reply.json(rows == null ? new ArrayList<>() : rows);
    }

    /** Replaces the slot's rows, gives the slot to the user, then moves the run on; 1 = stored. */
    private Reply updateInventory(Request request) {
        String bin = bin(request);
        String slot = request.query("scanUserCode");
        if (!inRun(request, bin) || !Objects.equals(slot, SLOTS[0]) && !Objects.equals(slot, SLOTS[1])) {
            return Reply.json(0);
        }
        InventoryRunStructure[] sent = request.body(InventoryRunStructure[].class);
        List<InventoryRunStructure> rows = new ArrayList<>();
        for (InventoryRunStructure row : sent == null ? new InventoryRunStructure[0] : sent) {
            row.setStep(runStep);
            row.setLocation(bin);
            // Lots typed on the product-number path may travel only on the product.
            if (row.getLots() == null && row.getProduct() != null) {
                row.setLots(row.getProduct().getInventoryLots());
            }
            rows.add(row);
        }
        String key = countKey(runStep, bin, slot);
        slotOwners.put(key, request.userId());
        counts.put(key, rows);
        if (STEP_2.equals(runStep)) {
            recount.remove(bin);
            if (recount.isEmpty()) {
                runStep = CLOSED;
            }
        } else if (allFirstCountsIn()) {
            for (String runBin : runLocations) {
                if (!totals(counts.get(countKey(STEP_1, runBin, SLOTS[0])))
                        .equals(totals(counts.get(countKey(STEP_1, runBin, SLOTS[1]))))) {
                    recount.add(runBin);
                }
            }
            runStep = recount.isEmpty() ? CLOSED : STEP_2;
        }
        return Reply.json(1);
    }

    private boolean allFirstCountsIn() {
        for (String bin : runLocations) {
            for (String slot : SLOTS) {
                if (!counts.containsKey(countKey(STEP_1, bin, slot))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Counted quantity per product number, in primary units (an empty bin counts nothing). */
    private Map<String, BigDecimal> totals(List<InventoryRunStructure> rows) {
        Map<String, BigDecimal> totals = new HashMap<>();
        for (InventoryRunStructure row : rows) {
            InventoryRunKey key = row.getKey();
            if (key == null || "-1".equals(key.getItemBarcode())) {
                continue;
            }
            ProductEntity product = key.getProductNumber() != null ? productByNumber(key.getProductNumber())
                    : productsByBarcode(key.getItemBarcode()).stream().findFirst().orElse(null);
            if (product == null) {
                continue;
            }
            BigDecimal perUnit = BigDecimal.ONE;
            for (AndroidPackingUnitBarcode unit : product.getPackingUnitBarcodes()) {
                boolean sameBarcode = key.getItemBarcode() != null && key.getItemBarcode().equals(unit.getBarcode());
                boolean sameUnit = key.getItemBarcode() == null && key.getPackingUnit() != null
                        && key.getPackingUnit().equals(unit.getPackingUnit());
                if (sameBarcode || sameUnit) {
                    perUnit = unit.getQuantityInPPU();
                }
            }
            totals.merge(product.getProductNumber(), row.getQuantity().multiply(perUnit).stripTrailingZeros(), BigDecimal::add);
        }
        return totals;
    }

    /** Photos of a bin the user has counted: "OK"; before any count: "EMPTY_INVENTORY_RUN". */
    private Reply uploadImages(Request request) {
        String bin = bin(request);
        String slot = inRun(request, bin) ? slotOf(bin, request.userId()) : null;
        if (slot == null || !counts.containsKey(countKey(runStep, bin, slot))) {
            return Reply.text("EMPTY_INVENTORY_RUN");
        }
        List<String> stored = images.computeIfAbsent(bin, b -> new ArrayList<>());
        for (Request.Part part : request.parts()) {
            if (part.fileName != null && part.data.length > 0) {
                stored.add(part.fileName);
            }
        }
        return Reply.text("OK");
    }

    // ----- daily expiration check -----

    private boolean checkDone() {
        for (DailyExpirationCheckStructure row : checkRows) {
            if (!checkedBins.contains(row.getLocation())) {
                return false;
            }
        }
        return true;
    }

    private List<DailyExpirationCheckStructure> checkRowsAt(String bin) {
        List<DailyExpirationCheckStructure> rows = new ArrayList<>();
        for (DailyExpirationCheckStructure row : checkRows) {
            if (row.getLocation().equals(bin)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Null when the bin has nothing to check (or is done); else the user as inspector code. */
    private Reply checkUserAvailability(Request request) {
        String bin = bin(request);
        boolean open = checkDate.equals(request.query("dailyExpirationCheckDate")) && !checkedBins.contains(bin)
                && !checkRowsAt(bin).isEmpty();
        return Reply.json(open ? request.userId() : null);
    }

    /** Applies the changed rows to the check and to the lots; the bin is done even when none changed. */
    private Reply updateCheck(Request request) {
        String bin = bin(request);
        if (!checkDate.equals(request.query("dailyExpirationCheckDate")) || checkRowsAt(bin).isEmpty()) {
            return Reply.json(0);
        }
        DailyExpirationCheckStructure[] sent = request.body(DailyExpirationCheckStructure[].class);
        for (DailyExpirationCheckStructure change : sent == null ? new DailyExpirationCheckStructure[0] : sent) {
            for (DailyExpirationCheckStructure row : checkRowsAt(bin)) {
                if (row.getRecordId().equals(change.getRecordId())) {
                    row.setInspectionUser(change.getInspectionUser());
                    row.setInspectionExpirationTime(change.getInspectionExpirationTime());
                    row.setInspectionExpired(change.isInspectionExpired());
                    lot(row.getProduct().getProductId(), bin, row.getLotNr())
                            .setExpirationTime(change.getInspectionExpirationTime());
                }
            }
        }
        checkedBins.add(bin);
        return Reply.json(1);
    }

    // ----- locations, products, lots -----

    @Override
    public List<LocationEntity> binLocations() {
        return locations;
    }

    private LocationEntity locationByBarcode(String barcode) {
        for (LocationEntity location : locations) {
            if (location.getBarcode().equals(barcode)) {
                return location;
            }
        }
        return null;
    }

    /** {"message": ""} for a barcode no location has yet, else the reason it is refused. */
    private Reply validateBarcode(Request request) {
        String barcode = request.group(1);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("message", locationByBarcode(barcode) == null ? "" : barcode + " is already the barcode of a bin location");
        return Reply.json(answer);
    }

    /** Creates a bin location per new barcode for the user's pending workflow, then closes it; 1 = done. */
    private Reply addLocationBarcodes(Request request) {
        UserRecord user = request.user();
        String instance = request.query("instance");
        if (user.locationWorkflow == null || instance == null
                || !user.locationWorkflow.equals(LocalDateTime.parse(instance))) {
            return Reply.json(0);
        }
        String[] barcodes = request.body(String[].class);
        for (String barcode : barcodes == null ? new String[0] : barcodes) {
            if (locationByBarcode(barcode) == null) {
                locations.add(new LocationEntity(barcode, barcode, null));
            }
        }
        server.state().setLocationWorkflow(user.userId, null);
        return Reply.json(1);
    }

    private Reply productNumbers(Request request) {
        List<String> numbers = new ArrayList<>();
        for (ProductEntity product : products) {
            numbers.add(product.getProductNumber());
        }
        return Reply.json(numbers);
    }

    /** The products with this barcode, as their own or as one of a packing unit. */
    private List<ProductEntity> productsByBarcode(String barcode) {
        List<ProductEntity> found = new ArrayList<>();
        for (ProductEntity product : products) {
            boolean match = barcode.equals(product.getBarcode());
            for (AndroidPackingUnitBarcode unit : product.getPackingUnitBarcodes()) {
                match |= barcode.equals(unit.getBarcode());
            }
            if (match) {
                found.add(product);
            }
        }
        return found;
    }

    private ProductEntity productByNumber(String number) {
        for (ProductEntity product : products) {
            if (product.getProductNumber().equals(number)) {
                return product;
            }
        }
        return null;
    }

    private ProductEntity productById(String productId) {
        for (ProductEntity product : products) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /** Lots of a product at a bin (the app sends the bin code as location id). */
    private Reply lotsAt(Request request) {
        List<Lot> answer = new ArrayList<>();
        for (LotAt lotAt : lots) {
            if (lotAt.productId.equals(request.group(1)) && lotAt.location.equals(request.group(2))) {
                answer.add(lotAt.lot);
            }
        }
        return answer.isEmpty() ? null : Reply.json(answer);
    }

    private Lot lot(String productId, String bin, String lotNr) {
        for (LotAt lotAt : lots) {
            if (lotAt.productId.equals(productId) && lotAt.location.equals(bin) && lotAt.lot.getLotNr().equals(lotNr)) {
                return lotAt.lot;
            }
        }
        throw new IllegalStateException("No lot " + lotNr + " of " + productId + " at " + bin);
    }

    // ----- what a test reads -----

    public synchronized String runStep() {
        return runStep;
    }

    public synchronized Set<String> recount() {
        return new LinkedHashSet<>(recount);
    }

    /** The rows counted at a bin in a step and slot ("scan1"/"scan2"), or null. */
    public synchronized List<InventoryRunStructure> counted(String step, String bin, String slot) {
        return counts.get(countKey(step, bin, slot));
    }

    public synchronized String slotOwner(String step, String bin, String slot) {
        return slotOwners.get(countKey(step, bin, slot));
    }

    public synchronized List<String> images(String bin) {
        return images.getOrDefault(bin, Collections.emptyList());
    }

    public synchronized DailyExpirationCheckStructure checkRow(String recordId) {
        return checkRows.stream().filter(row -> row.getRecordId().equals(recordId)).findFirst().orElse(null);
    }

    public synchronized boolean binChecked(String bin) {
        return checkedBins.contains(bin);
    }

    public synchronized Lot lotAt(String productId, String bin, String lotNr) {
        return lot(productId, bin, lotNr);
    }

    public synchronized LocationEntity location(String barcode) {
        return locationByBarcode(barcode);
    }

    // ----- seed file -----

    private static final class Seed {
        List<ProductEntity> products;
        List<LocationEntity> locations;
        List<LotAt> lots;
        RunSeed inventoryRun;
        CheckListSeed dailyExpirationCheck;
    }

    private static final class LotAt {
        String productId;
        String location;
        Lot lot;
    }

    private static final class RunSeed {
        String date;
        String step;
        List<String> locations;
        List<CountSeed> counts;
    }

    private static final class CountSeed {
        String location;
        String slot;
        String userId;
        List<InventoryRunStructure> rows;
    }

    private static final class CheckListSeed {
        String date;
        List<CheckSeed> rows;
    }

    private static final class CheckSeed {
        String recordId;
        String location;
        String productId;
        String lotNr;
    }
}
