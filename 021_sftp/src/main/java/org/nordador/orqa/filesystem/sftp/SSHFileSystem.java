/*
 * Base for an Eclipse file system that reports itself as deletable, writable and case-sensitive,
 * and that supports symlinks and Unix-style permission attributes. The single permission map
 * drives both the supported attribute mask and the flag-to-mode pairs handed to classes in this
 * package.
 */
package org.nordador.orqa.filesystem.sftp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.provider.FileSystem;

public abstract class SSHFileSystem extends FileSystem
{
    /**
     * Maps each EFS permission attribute to its Unix octal mode bit, for example owner read to
     * 0400 (256).
     */
    private static final Map<Integer, Integer> PERMISSION_MAP = new HashMap<Integer, Integer>() {{
        put(EFS.ATTRIBUTE_OWNER_READ, 0400);
        put(EFS.ATTRIBUTE_OWNER_WRITE, 0200);
        put(EFS.ATTRIBUTE_OWNER_EXECUTE, 0100);
        put(EFS.ATTRIBUTE_GROUP_READ, 0040);
        put(EFS.ATTRIBUTE_GROUP_WRITE, 0020);
        put(EFS.ATTRIBUTE_GROUP_EXECUTE, 0010);
        put(EFS.ATTRIBUTE_OTHER_READ, 0004);
        put(EFS.ATTRIBUTE_OTHER_WRITE, 0002);
        put(EFS.ATTRIBUTE_OTHER_EXECUTE, 0001);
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
        // Starts from the symlink flag and ORs in every map key, so the result is the symlink flag
        // plus all nine permission flags.
        int attributes = EFS.ATTRIBUTE_SYMLINK;

        for (int flag : PERMISSION_MAP.keySet())
        {
            attributes = attributes | flag;
        }

        return attributes;
    }

    /**
     * Package-private; the returned set is a view backed by the map.
     */
    static Set<Map.Entry<Integer, Integer>> getPermissionMap()
    {
        return PERMISSION_MAP.entrySet();
    }
}
