/*
 * Keeps a permission bitmask for a node, built by ORing masks in with addFlags and read back one
 * bit per can method; JsonParser fills it from the action ids in a response.
 */
package com.pelsavio.safesync.api;

public abstract class FlaggedNode {
    private int flags = 0;

    /**
     * Each canX tests its action's single bit, e.g. canCreateFile "newFile" 1 << 20, 1048576.
     */
    public final boolean canCreateFile() {
        return (flags & (1 << 20)) == (1 << 20);
    }
   public final boolean canRestore() {
        return (flags & (1 << 22)) == (1 << 22);
    }
    /**
     * Bits only accumulate: nothing clears them, and adding a mask already present changes
     * nothing.
     */
    public final void addFlags(int flags) {
        this.flags |= flags;
    }

    public final int getFlags() {
        return flags;
    }

    public final boolean canDownload() {
        return (flags & (1 << 1)) == (1 << 1);
    }

    public final boolean canErase() {
        return (flags & (1 << 19)) == (1 << 19);
    }

    public final boolean canEmpty() {
        return (flags & (1 << 10)) == (1 << 10);
    }

    public final boolean canLink() {
        return (flags & (1 << 8)) == (1 << 8);
    }

    public final boolean canCreateFolder() {
        return (flags & (1 << 16)) == (1 << 16);
    }

    public final boolean canRename() {
        return (flags & (1 << 18)) == (1 << 18);
    }
}
