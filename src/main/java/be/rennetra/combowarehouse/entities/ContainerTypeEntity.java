/*
 * Serializable container type with a description, an id, width, depth and height named in
 * millimetres and a weight named in grams, all final, plus one mutable selected flag.
 */
package be.rennetra.combowarehouse.entities;

import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;

public class ContainerTypeEntity implements Serializable {
    private final String description;
    private final String id;
    private final int widthINmm;
    private final int depthINmm;
    private final int heightINmm;
    private final int weightINg;
    /**
     * The only mutable field, carrying the project's Exclude annotation unlike the size fields.
     */
    @Exclude
    private boolean selected;

    public ContainerTypeEntity(String description, String id, int widthINmm, int depthINmm, int heightINmm, int weightINg) {
        this.description = description;
        this.id = id;
        this.widthINmm = widthINmm;
        this.depthINmm = depthINmm;
        this.heightINmm = heightINmm;
        this.weightINg = weightINg;
    }
    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getWidthINmm() {
        return widthINmm;
    }

    public int getDepthINmm() {
        return depthINmm;
    }

    public int getHeightINmm() {
        return heightINmm;
    }

    public int getWeightINg() {
        return weightINg;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Joins description and id with no space, e.g. "Crate" and "C12" give "Crate(C12)"; a null
     * part is rendered as the text null.
     */
    public String getCompleteDescription() {
        return getDescription() + "(" + getId() + ")";
    }
}
