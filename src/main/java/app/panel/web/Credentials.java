/*
 * Immutable pair of user name and password, compared by value, so two instances with the same
 * strings are equal and hash alike. PanelDownloadListener turns one into a Basic auth header.
 */
package app.panel.web;

public final class Credentials {
    public final String username;
    public final String password;

    public Credentials(String username, String sifre) {
        this.username = username;
        this.password = sifre;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;

        if (other instanceof Credentials) {
            Credentials k = (Credentials) other;

            if (!S0.e_2.a(this.username, k.username)) return false;
            if (!S0.e_2.a(this.password, k.password)) return false;

            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Username hash times 31 plus password hash, so it uses the same two fields that equals
        // checks.
        return this.password.hashCode() + (this.username.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Kimlik(kullanici=" + username + ", sifre=" + this.password + ")";
    }
}
