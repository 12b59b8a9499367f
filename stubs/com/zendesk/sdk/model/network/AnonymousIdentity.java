// Stand-in for the Zendesk Support SDK (com.zendesk:sdk), not served by any registry: an identity
// given by name and email only.
package com.zendesk.sdk.model.network;

public class AnonymousIdentity implements Identity {
    private final String name;
    private final String email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public static class Builder {
        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name, email);
        }
    }

    @Override
    public String toString() {
        return name + " <" + email + ">";
    }
}
