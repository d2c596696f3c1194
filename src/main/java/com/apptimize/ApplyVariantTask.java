package com.apptimize;

/** Hands a forced variant to the controller's store, once the start has made it. */
class ApplyVariantTask extends Task {
    final VariantUpdateTask outer;

    ApplyVariantTask(VariantUpdateTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (Apptimize.controller != null) {
            Apptimize.controller.variantStore().select(outer.variantId);
        }
    }
}
