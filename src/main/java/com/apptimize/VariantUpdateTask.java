package com.apptimize;

final class VariantUpdateTask extends Task {
    final Long variantId;

    VariantUpdateTask(Long l) {
        this.variantId = l;
    }

    @Override
    public void run() {
        TaskQueue.execute(new ApplyVariantTask(this));
    }
}
