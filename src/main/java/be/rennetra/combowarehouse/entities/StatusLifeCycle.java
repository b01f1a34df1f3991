package be.rennetra.combowarehouse.entities;

/**
 * Lifecycle state of a status, sent by the server as the constant name.
 */
public enum StatusLifeCycle {
    INITIAL,
    GENERATED,
    EXPECTED,
    OPEN,
    STARTED,
    IN_PROGRESS,
    POST_PROCESS,
    INCOMPLETE,
    BLOCKED,
    COMPLETED,
    FINAL;

    public boolean isInitial() {
        return this == INITIAL;
    }

    public boolean isGenerated() {
        return this == GENERATED;
    }

    public boolean isExpected() {
        return this == EXPECTED;
    }

    /**
     * Not yet started and assignable: open, initial or generated (expected is not).
     */
    public boolean isOpen() {
        return this == OPEN || this == INITIAL || this == GENERATED;
    }

    public boolean isStarted() {
        return this == STARTED;
    }

    public boolean isInProgress() {
        return this == IN_PROGRESS;
    }

    public boolean isPostProcess() {
        return this == POST_PROCESS;
    }

    public boolean isIncomplete() {
        return this == INCOMPLETE;
    }

    public boolean isBlocked() {
        return this == BLOCKED;
    }

    public boolean isCompleted() {
        return this == COMPLETED;
    }

    /**
     * An end state: final or completed.
     */
    public boolean isFinalState() {
        return this == FINAL || this == COMPLETED;
    }
}
