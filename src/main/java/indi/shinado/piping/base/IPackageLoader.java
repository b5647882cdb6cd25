/*
 * Describes a package loader by a path and a renamable name.
 */
package indi.shinado.piping.base;

public interface IPackageLoader {
    String getName();

    String getPath();

    void setName(String name);
}
