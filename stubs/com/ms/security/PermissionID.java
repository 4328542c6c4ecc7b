// Stand-in for com.ms.security.PermissionID, the permission names of the Microsoft virtual
// machine for Internet Explorer, which is not published on Maven Central.
package com.ms.security;

public class PermissionID {

    public static final PermissionID SYSTEM = new PermissionID();
    public static final PermissionID PROPERTY = new PermissionID();
    public static final PermissionID FILEIO = new PermissionID();

    private PermissionID() {
    }
}
