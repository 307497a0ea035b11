package org.nordador.orqa.filesystem.sftp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.provider.FileSystem;

public abstract class SSHFileSystem extends FileSystem
{
    /**
     * Keys are single bits 1<<22 through 1<<30, each mapped to one octal mode bit, from owner read
     * 0400 down to other execute 0001.
     */
    private static final Map<Integer, Integer> PERMISSION_MAP = new HashMap<Integer, Integer>() {{
        put(0x4_000_00, 0400);
        put(0x800_000, 0200);
        put(0x1000_000, 0100);
        put(0x2000_000, 0040);
        put(0x4000_000, 0020);
        put(0x8000_000, 0010);
        put(0x10_000_000, 0004);
        put(0x20_000_000, 0002);
        put(0x40_000_000, 0001);
    }};

    public boolean canDelete()
    {
        return true;
    }

    public boolean canWrite()
    {
        return true;
    }

    public boolean isCaseSensitive()
    {
        return true;
    }

    public int attributes()
    {
        // The result is 0x20 plus all nine key bits: 0x7FC00020.
        int attributes = 32;

        for (int flag : PERMISSION_MAP.keySet())
        {
            attributes = attributes | flag;
        }

        return attributes;
    }

    static Set<Map.Entry<Integer, Integer>> getPermissionMap()
    {
        return PERMISSION_MAP.entrySet();
    }
}
