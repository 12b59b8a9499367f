/*
 * Maps each move Option's ordinal to a case number: NEW_FOLDER is 1 and NEW_SHARED_FOLDER is 2,
 * and every other option reads 0.
 */
package unnamed;

import com.velvitra.stash.gallery.move.Option;

public final class MoveOptionSwitchMap {
    public static final int[] $SwitchMap$com$velvitra$stash$gallery$move$Option = new int[Option.values().length];

    static {
        $SwitchMap$com$velvitra$stash$gallery$move$Option[Option.NEW_FOLDER.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$gallery$move$Option[Option.NEW_SHARED_FOLDER.ordinal()] = 2;
    }
}
