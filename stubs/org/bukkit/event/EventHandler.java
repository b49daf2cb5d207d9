// Stand-in for Bukkit's EventHandler: marks the methods the stand-in Server calls.
package org.bukkit.event;

import java.lang.annotation.*;

/**
 * Lacks Bukkit's priority and ignoreCancelled attributes.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
