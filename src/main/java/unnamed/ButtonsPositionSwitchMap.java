/*
 * Lookup table, sized to the enum, from VaultSimpleDialog.ButtonsPosition ordinals to switch case
 * numbers; LEFT maps to 1 and every other position keeps 0.
 */
package unnamed;

import com.velvitra.stash.widgets.VaultSimpleDialog;

// Maps VaultSimpleDialog.ButtonsPosition ordinals to switch case indices.
public final class ButtonsPositionSwitchMap {
    public static final int[] $SwitchMap$com$velvitra$stash$widgets$VaultSimpleDialog$ButtonsPosition = new int[VaultSimpleDialog.ButtonsPosition.values().length];

    static {
        $SwitchMap$com$velvitra$stash$widgets$VaultSimpleDialog$ButtonsPosition[VaultSimpleDialog.ButtonsPosition.LEFT.ordinal()] = 1;
    }
}
