/*
 * Holds the label text of one keypad key, which is also the value reported when the key is picked.
 */
package unnamed;

public class PinKeyValue {

    private final String text;

    PinKeyValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
