/*
 * Models a passkey registration request as nested plain objects. The top level holds a request id,
 * a timeout and an Options object; Options holds the challenge, the attestation choice, the
 * authenticator selection, the accepted public-key algorithm entries, the relying party and the
 * user. The member names follow the WebAuthn credential creation options, so the tree matches that
 * structure one to one. No type here checks or derives any value; each getter returns exactly what
 * was last set.
 */
package com.dravadex.pro.manager.passkey.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PasskeyRegisterModel {
    private Options options;

    private String requestId;

    /**
     * Boxed Long, so it stays null when no timeout was given rather than reading 0.
     */
    private Long timeout;

    public Options getOptions() {
        return options;
    }

    public String getRequestId() {
        return requestId;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    /**
     * Describes which authenticators are acceptable. requireResidentKey is a primitive and reads
     * false when unset, while residentKey is a string and reads null, so the two can disagree and
     * a reader has to pick which one to honour.
     */
    @Keep
    public static class AuthenticatorSelection {
        private String authenticatorAttachment;
        private boolean requireResidentKey;
        private String residentKey;

        public String getAuthenticatorAttachment() {
            return authenticatorAttachment;
        }

        public String getResidentKey() {
            return residentKey;
        }

        public boolean isRequireResidentKey() {
            return requireResidentKey;
        }

        public void setAuthenticatorAttachment(String authenticatorAttachment) {
            this.authenticatorAttachment = authenticatorAttachment;
        }

        public void setRequireResidentKey(boolean requireResidentKey) {
            this.requireResidentKey = requireResidentKey;
        }

        public void setResidentKey(String residentKey) {
            this.residentKey = residentKey;
        }
    }

    /**
     * All members are references and stay null when unset; pubKeyCredParams keeps the algorithm
     * entries in the order they were given.
     */
    @Keep
    public static class Options {
        private String attestation;
        private AuthenticatorSelection authenticatorSelection;
        private String challenge;
        private List<PublicKeyCredentialParam> pubKeyCredParams;
        private RelyingParty rp;
        private User user;

        public String getAttestation() {
            return attestation;
        }

        public AuthenticatorSelection getAuthenticatorSelection() {
            return authenticatorSelection;
        }

        public String getChallenge() {
            return challenge;
        }

        public List<PublicKeyCredentialParam> getPubKeyCredParams() {
            return pubKeyCredParams;
        }

        public RelyingParty getRp() {
            return rp;
        }

        public User getUser() {
            return user;
        }

        public void setAttestation(String attestation) {
            this.attestation = attestation;
        }

        public void setAuthenticatorSelection(AuthenticatorSelection authenticatorSelection) {
            this.authenticatorSelection = authenticatorSelection;
        }

        public void setChallenge(String challenge) {
            this.challenge = challenge;
        }

        public void setPubKeyCredParams(List<PublicKeyCredentialParam> pubKeyCredParams) {
            this.pubKeyCredParams = pubKeyCredParams;
        }

        public void setRp(RelyingParty rp) {
            this.rp = rp;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    /**
     * alg is a boxed Double, so a whole-number algorithm value is held with a zero fraction and is
     * null when absent; callers that need an integer must convert it themselves.
     */
    @Keep
    public static class PublicKeyCredentialParam {
        private Double alg;
        private String type;

        public Double getAlg() {
            return alg;
        }

        public String getType() {
            return type;
        }

        public void setAlg(Double alg) {
            this.alg = alg;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Relying party identity as an id and a name, both plain strings.
     */
    @Keep
    public static class RelyingParty {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * User identity with id kept as a plain string, unchanged from what was set.
     */
    @Keep
    public static class User {
        private String displayName;
        private String id;
        private String name;

        public String getDisplayName() {
            return displayName;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
