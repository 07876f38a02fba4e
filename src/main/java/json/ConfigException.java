/*
 * IOException subtype that only passes a possibly null message to its parent.
 */
package json;

import androidx.annotation.Nullable;

import java.io.IOException;

public final class ConfigException extends IOException {
    public ConfigException(@Nullable String message) {
        super(message);
    }
}
