// Stand-in for netscape.security.PrivilegeManager, the privilege API of Netscape's browser Java
// runtime (Communicator 4), which is not published on Maven Central. A stand-alone VM has no
// browser sandbox to open, so enabling a privilege only checks that a target was named.
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String target) {
        if (target == null)
            throw new IllegalArgumentException("no privilege target");
    }
}
