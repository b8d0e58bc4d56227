// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.core;

public class BlockPos {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // 26 bits x, 26 bits z, 12 bits y.
    public static long asLong(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFFL);
    }


    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }


    public BlockPos above() {
        return new BlockPos(x, y + 1, z);
    }

    /**
     * Even with n of 0 this builds a new BlockPos; Minecraft's above(int) returns the same
     * instance when n is 0, though equals gives the same answer either way.
     */
    public BlockPos above(int n) {
        return new BlockPos(x, y + n, z);
    }




    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
