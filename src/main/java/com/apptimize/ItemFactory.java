package com.apptimize;

import java.util.Map;

/**
 * Makes config items out of parsed payloads.
 */
final class ItemFactory {
    private ItemFactory() {
    }

    /**
     * Returns the item the payload describes, or null if its section is a group of entries rather than one experiment.
     */
    static ConfigItem create(ParsedPayload payload) {
        if (payload.config instanceof SectionGroup) {
            return null;
        }
        return new ConfigItem(payload.config.id, payload.details.variantId, payload.details.variantName);
    }

    /**
     * As create(payload), also putting the item into the map under its experiment key.
     */
    static ConfigItem create(ParsedPayload payload, Map<Long, ConfigItem> items) {
        final ConfigItem item = create(payload);
        if (item != null) {
            items.put(item.record.getKey(), item);
        }
        return item;
    }
}
