package com.apptimize;

/**
 * A step that prepares what a config node needs (images, ...) before the node is applied; it runs {@code next} when
 * done, from any thread.
 */
interface Target {
    void prepare(ConfigNode node, Task next);

    /** Prepares the node from what is already cached, without fetching. */
    void prepareFromCache(ConfigNode node, Task next);
}
