/*
 * Immutable pair of a display text and an int drawable value; getTex returns the text as given.
 */
package be.rennetra.combowarehouse.entities;

public class HomeScreenDataModel {

    private final String text;
    private final int drawable;

    public HomeScreenDataModel(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public String getTex() {
        return text;
    }

    public int getDrawable() {
        return drawable;
    }
}
