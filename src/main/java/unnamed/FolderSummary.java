package unnamed;

/**
 * What a folder list shows of a folder, local or shared.
 */
public interface FolderSummary {

    /**
     * A Number, so each caller picks the width it needs, such as longValue or intValue.
     */
    Number getId();

    String getName();

    int getItemCount();

    int getSize();
}
