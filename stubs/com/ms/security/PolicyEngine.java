// Stand-in for com.ms.security.PolicyEngine, the permission API of the Microsoft virtual machine
// for Internet Explorer, which is not published on Maven Central. A stand-alone VM already holds
// every permission, so asserting one only checks that a permission was named.
package com.ms.security;

public class PolicyEngine {

    public static void assertPermission(PermissionID id) {
        if (id == null)
            throw new IllegalArgumentException("no permission");
    }
}
