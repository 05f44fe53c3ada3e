/*
 * Exposes one shared static r0_2 instance, built once from i2_2.e, i2_2.MESSAGE and ProtoDefaults'
 * default instance.
 */
package app.preferences;

import androidx.datastore.preferences.protobuf.i2_2;
import androidx.datastore.preferences.protobuf.r0_2;

public abstract class PreferenceSchemas {
    public static final r0_2 schema = new r0_2(
            i2_2.e, i2_2.MESSAGE, ProtoDefaults.getDefaultInstance());
}
