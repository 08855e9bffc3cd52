package com.mibelor.maid;

import java.util.Comparator;

/**
 * Orders app entries by their sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class AppComparator implements Comparator<GameInfo> {
    @Override
    public int compare(GameInfo a, GameInfo b) {
        String l = a.getSortLetter();
        String r = b.getSortLetter();
        if ("#".equals(l) && !"#".equals(r)) {
            return 1;
        }
        if (!"#".equals(l) && "#".equals(r)) {
            return -1;
        }
        return l.compareTo(r);
    }
}
