package be.rennetra.combowarehouse.model;

/**
 * Body of ServiceRequest.getToken, which nothing calls; it carries no fields.
 */
public class TokenAttemptRequestModel {
}
