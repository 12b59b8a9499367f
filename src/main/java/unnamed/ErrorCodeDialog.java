/*
 * Fills a confirm dialog with a title and positive text from string resources and a message that
 * ends with the error code; the negative text is null.
 */
package unnamed;

public class ErrorCodeDialog extends ConfirmDialogFragment {

    private int errorCode;

    @Override
    public String getTitle() {
        return getString(2131755123);
    }

    @Override
    public String getMessage() {
        // If setErrorCode is never called, the code shows as 0.
        return getString(2131755121) + "\n Code: " + this.errorCode;
    }

    @Override
    public String getPositiveText() {
        return getString(2131755122);
    }

    @Override
    public String getNegativeText() {
        return null;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }
}
