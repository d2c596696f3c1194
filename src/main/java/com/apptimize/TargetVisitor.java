package com.apptimize;

/** Adds the id of every taken experiment and variant to the participation hash. */
class TargetVisitor extends CompositeVisitor {
    private final HashAccumulator hash;
    ActionHolder actionHolder;

    TargetVisitor(HashAccumulator hash) {
        super(null, null);
        this.hash = hash;
    }

    @Override
    boolean visit(FilterRule node) {
        if (actionHolder.getResult() && node instanceof Identifiable) {
            hash.add(((Identifiable) node).getId());
        }
        return true;
    }
}
