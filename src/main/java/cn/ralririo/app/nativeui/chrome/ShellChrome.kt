/*
 * Lays out five slots: the first two destinations, the primary action in the centre, then the last
 * two.
 */
package cn.ralririo.app.nativeui.chrome

import cn.ralririo.app.nativeui.AppDestination

internal fun buildFloatingShellSlots(
    destinations: List<AppDestination>,
): List<FloatingShellSlot> {
    // Any other count throws IllegalArgumentException; three destinations would fail here.
    require(destinations.size == 4) {
        "Floating shell expects four primary destinations to keep two slots on each side of the center action."
    }

    return buildList {
        destinations.take(2).forEach { destination ->
            add(FloatingShellSlot(destination = destination))
        }
        add(FloatingShellSlot(isPrimaryAction = true))
        destinations.drop(2).forEach { destination ->
            add(FloatingShellSlot(destination = destination))
        }
    }
}
