/*
 * Groups the product scan overviews that belong to one container, so scan progress can be tracked
 * and updated per container. Equality and hash code depend on the container alone and ignore the
 * product list.
 */
package be.rennetra.combowarehouse.entities.structures;

import be.rennetra.combowarehouse.entities.ContainerEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ContainerProductScanOverview implements Serializable {
    private ContainerEntity container;
    private List<ProductScanOverview> productScanOverviews;

    public ContainerProductScanOverview(ContainerEntity container, List<ProductScanOverview> productScanOverviews) {
        this.container = container;
        this.productScanOverviews = productScanOverviews;
    }

    public ContainerEntity getContainer() {
        return container;
    }

    public void setContainer(ContainerEntity container) {
        this.container = container;
    }

    public List<ProductScanOverview> getProductScanOverviews() {
        return productScanOverviews;
    }

    public void setProductScanOverviews(List<ProductScanOverview> productScanOverviews) {
        this.productScanOverviews = productScanOverviews;
    }

    /**
     * Two overviews for equal containers are equal even when their product lists differ, so list
     * lookups such as contains or indexOf find an overview by its container.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContainerProductScanOverview that = (ContainerProductScanOverview) o;
        return container.equals(that.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(container);
    }
}
