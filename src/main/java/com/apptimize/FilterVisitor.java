package com.apptimize;

/** The walk that collects the names of the flags that are on. */
class FilterVisitor extends VariableWalker {
    FilterVisitor(FilterCollector collector) {
        super(collector);
    }
}
