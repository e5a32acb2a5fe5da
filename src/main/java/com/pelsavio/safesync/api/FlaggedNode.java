package com.pelsavio.safesync.api;

/**
 * Bit set ORed from action masks. Flags only accumulate here and are never cleared.
 */
public abstract class FlaggedNode {
    private int flags = 0;

    /**
     * Each hasBitN tests the single bit N, e.g. 1 << 20 is 1048576.
     */
    public final boolean hasBit20() {
        return ((flags & (1 << 20)) == (1 << 20)) ? true : false;
    }
   public final boolean hasBit22() {
        return ((flags & (1 << 22)) == (1 << 22)) ? true : false;
    }
    public final void addFlags(int flags) {
        this.flags |= flags;
    }

    public final int getFlags() {
        return flags;
    }

    public final boolean hasBit1() {
        return ((flags & (1 << 1)) == (1 << 1)) ? true : false;
    }

    public final boolean hasBit19() {
        return ((flags & (1 << 19)) == (1 << 19)) ? true : false;
    }

    public final boolean hasBit10() {
        return ((flags & (1 << 10)) == (1 << 10)) ? true : false;
    }

    public final boolean hasBit8() {
        return ((flags & (1 << 8)) == (1 << 8)) ? true : false;
    }

    public final boolean hasBit16() {
        return ((flags & (1 << 16)) == (1 << 16)) ? true : false;
    }

    public final boolean hasBit18() {
        return ((flags & (1 << 18)) == (1 << 18)) ? true : false;
    }
}
