package com.apptimize;

/**
 * Holds a variant id and, when run, hands a new ApplyVariantTask bound to itself to
 * TaskQueue.execute.
 */
final class VariantUpdateTask extends Task {
    final Long variantId;

    VariantUpdateTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        TaskQueue.execute(new ApplyVariantTask(this));
    }
}
