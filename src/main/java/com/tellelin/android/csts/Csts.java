package com.tellelin.android.csts;

/**
 * Constants shared across the app.
 */
public class Csts {

    /**
     * The user's roles, each tied to the name the server gives it.
     */
    public enum VP_ROLE {
        ROLE_GLOBAL_ADMINISTRATOR("global_administrator"),
        ROLE_SUPER_OPERATOR("super_operator"),
        ROLE_OPERATOR("operator"),
        ROLE_VIEWER("viewer");

        private final String serverName;

        VP_ROLE(String serverName) {
            this.serverName = serverName;
        }

        /**
         * Null for a name the app does not know.
         */
        public static VP_ROLE fromServerName(String name) {
            for (VP_ROLE role : values()) {
                if (role.serverName.equals(name)) {
                    return role;
                }
            }
            return null;
        }
    }
}
