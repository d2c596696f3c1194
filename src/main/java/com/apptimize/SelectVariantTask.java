package com.apptimize;

/** Forces a variant for this device, on the worker. */
final class SelectVariantTask extends Task {
    final Long variantId;

    SelectVariantTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        TaskQueue.execute(new LogVariantTask(this));
    }
}
