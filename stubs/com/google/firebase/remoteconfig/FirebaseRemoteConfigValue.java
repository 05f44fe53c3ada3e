// Stand-in for Firebase Remote Config's value: one config value kept as a string (empty when a key has no
// value). As a long, a value that is no number reads 0; as a boolean, only "1", "true", "t", "yes", "y" and "on"
// (any case) read true.
package com.google.firebase.remoteconfig;

import java.util.Locale;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    public long asLong() {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean asBoolean() {
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
