package be.rennetra.combowarehouse.model;

/**
 * Answer of a warehouse check. A null or empty message means the request was accepted.
 */
public class WarehouseRequestResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
