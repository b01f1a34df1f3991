/*
 * Pairs each task option with a string resource id and a drawable resource id; getText returns an
 * id to resolve, not the text itself.
 */
package be.rennetra.combowarehouse.enums;

import be.rennetra.combowarehouse.R;

public enum TaskOptionsCategory {
    CreateTask(R.string.createTask, R.drawable.ic_create_task_blue),
    BlockItem(R.string.blockItem, R.drawable.ic_block);

    private int textId;
    private int drawableId;

    private TaskOptionsCategory(int textId, int drawableId) {
        this.textId = textId;
        this.drawableId = drawableId;
    }

    public int getText() {
        return this.textId;
    }

    public int getDrawable() {
        return this.drawableId;
    }
}
