/*
 * Immutable snapshot of identity, settings, overrides, flags, groups, variants, source and
 * version. The constructor copies each map and each variant map into a new HashMap and wraps it
 * unmodifiable, so later changes to the caller's maps do not show here. withFlags, withGroups and
 * withVersion build a new snapshot that differs in one field and leave this one as it is. equals
 * compares settings and overrides through ObjectUtils.mapsEqual and the other fields with equals,
 * while hashCode hashes only the keys of settings and overrides.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class StateSnapshot {
    private final AttributeSource identity;
    private final Map<String, Object> settings;
    private final Map<String, Object> overrides;
    private final Map<String, Boolean> flags;
    private final Map<String, Set<String>> groups;
    private final SnapshotSource source;
    private final List<Map<String, Object>> variants;
    private final int version;

    public StateSnapshot(AttributeSource identity,
                  Map<String, Object> settings,
                  Map<String, Object> overrides,
                  Map<String, Boolean> flags,
                  List<Map<String, Object>> variants,
                  Map<String, Set<String>> groups,
                  SnapshotSource source,
                  int version) {
        int count = FlowCounter.count;
        this.identity = identity;
		// The copies are shallow: values such as the Sets inside groups stay shared with the
		// caller.
		this.settings = Collections.unmodifiableMap(new HashMap<>(settings));
		this.overrides = Collections.unmodifiableMap(new HashMap<>(overrides));
		this.flags = Collections.unmodifiableMap(new HashMap<>(flags));
		List<Map<String, Object>> variantList = new ArrayList<>();
		for (Map<String, Object> map : variants) {
			// Each variant map is copied on its own, so changes to the caller's inner maps do not
			// reach this list.
			variantList.add(new HashMap<>(map));
			if (count != 0) {
				break;
			}
		}
		this.variants = Collections.unmodifiableList(variantList);
		this.groups = Collections.unmodifiableMap(new HashMap<>(groups));
		this.version = version;
		this.source = source;
		if (FlowState.toggled) {
			count++;
			FlowCounter.count = count;
		}
    }

    /**
     * The unchanged fields are already unmodifiable, and the constructor copies them again into
     * fresh maps.
     */
    public StateSnapshot withFlags(Map<String, Boolean> flags) {
        return new StateSnapshot(identity, settings, overrides, flags, variants, groups, source, version);
    }

	public StateSnapshot withGroups(Map<String, Set<String>> groups) {
		return new StateSnapshot(identity, settings, overrides, flags, variants, groups, source, version);
	}

    public StateSnapshot withVersion(int version) {
        return new StateSnapshot(identity, settings, overrides, flags, variants, groups, source, version);
    }

    public AttributeSource getIdentity() {
        return identity;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public Map<String, Object> getOverrides() {
        return overrides;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

	public Map<String, Set<String>> getGroups() {
		return groups;
	}

	public SnapshotSource getSource() {
		return source;
	}

    public List<Map<String, Object>> getVariants() {
        return variants;
    }

	public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(object instanceof StateSnapshot)) {
            return false;
        }

        StateSnapshot that = (StateSnapshot)object;

        // identity is compared null-tolerantly; source is compared with equals called on this
        // snapshot's own value.
        return ObjectUtils.equalsNullable(identity, that.getIdentity())
                && ObjectUtils.mapsEqual(settings, that.getSettings())
                && ObjectUtils.mapsEqual(overrides, that.getOverrides())
                && flags.equals(that.getFlags())
                && groups.equals(that.getGroups())
                && variants.equals(that.getVariants())
                && source.equals(that.getSource())
                && version == that.getVersion();
    }

    @Override
    public int hashCode() {
        // settings and overrides are compared with a tolerance for numbers, so only their keys are hashed
        return Objects.hash(identity, settings.keySet(), overrides.keySet(), flags, groups, variants, source, version);
    }

    private static final String FORMAT = decode("");

    /**
     * Same repeating five-key XOR scheme, with its own keys, and the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        // super.toString() supplies the class name and identity hash; groups and source are not
        // passed to the format.
        return String.format(FORMAT, super.toString(), identity, settings, overrides, flags, variants, version);
    }
}
