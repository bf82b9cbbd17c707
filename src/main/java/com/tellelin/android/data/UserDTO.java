/*
 * Holds a user's login credentials (user, password and server strings) alongside profile data: id,
 * names, roles, main organization, language and an LDAP flag. Equality and hashing use only the
 * three credential strings, so two objects with the same login but different profiles are equal.
 * The UserTO constructor copies the profile fields and takes the email as the user name, leaving
 * password and server empty.
 */
package com.tellelin.android.data;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class UserDTO implements Serializable {

    public final static String ROLE_GLOBAL_ADMIN = "global_administrator";
    public final static String ROLE_SUPER_OPERATOR = "super_operator";
    private static final long serialVersionUID = -6620631181382398669L;

    private String user;
    private String password;
    private String server;

    private String userId;
    private List<String> roles;
    private OrganizationTO mainOrganization;
    private String firstName;
    private String lastName;
    private String language;
    private boolean fromLdap;

    /**
     * Starts the three credential strings empty rather than null, so isValid and isCheckable
     * report false until they are filled in.
     */
    public UserDTO() {
        user = "";
        password = "";
        server = "";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof UserDTO)) {
            return false;
        }

        UserDTO otherUser = (UserDTO) other;
        // Compares user, password and server in turn; hashCode hashes the same three fields, so
        // equal objects get equal hashes.
        return otherUser.getUser().equals(user) && otherUser.getPassword().equals(password) && otherUser.getServer().equals(server);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, password, server);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public OrganizationTO getMainOrganization() {
        return mainOrganization;
    }

    public String getLanguage() {
        return language;
    }

    public String getPassword() {
        return password;
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getServer() {
        return server;
    }

    public String getUser() {
        return user;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Needs a non-empty user and server but no password. For example, user a on server s with an
     * empty password is checkable but not valid.
     */
    public boolean isCheckable() {
        return user != null && server != null && !user.isEmpty() && !server.isEmpty();
    }

    public boolean isFromLdap() {
        return fromLdap;
    }

    public boolean isValid() {
        return user != null && password != null && server != null && !user.isEmpty() && !password.isEmpty() && !server.isEmpty();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFromLdap(boolean fromLdap) {
        this.fromLdap = fromLdap;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMainOrganization(OrganizationTO mainOrganization) {
        this.mainOrganization = mainOrganization;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Gives user@server, for example a@s; the password is never part of it.
        return user + "@" + server;
    }

    public UserDTO(UserTO user) {
        this();
        // The numeric id is stored in its decimal string form, so 42 becomes "42".
        userId = Long.toString(user.getUserId());
        firstName = user.getFirstName();
        lastName = user.getLastName();
        roles = user.getRoles();
        mainOrganization = user.getMainOrganization();
        // Stores the language's local name string rather than the language object.
        language = user.getLanguage().getLocalName();
        fromLdap = user.isFromLdap();
        this.user = user.getEmail();
    }
}
