/*
 * Holds one PinKeyValue, the item type of the PIN keypad adapter.
 */
package unnamed;

public class PinKey {

    private PinKeyValue value;

    PinKey(PinKeyValue value) {
        this.value = value;
    }

    public PinKeyValue getValue() {
        return value;
    }

}
